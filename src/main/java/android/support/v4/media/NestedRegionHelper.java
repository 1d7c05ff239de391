/*
 * Two pure static string helpers for the web page bridge, with no shared state. escapeJsString
 * rewrites text so it can sit inside a double-quoted JavaScript string literal. convertToHashMap
 * turns a link's query string into a map from each parameter name to its decoded value.
 */
package android.support.v4.media;

import android.net.Uri;

import java.util.HashMap;

public final class NestedRegionHelper {
    /** Escapes text for use inside a double-quoted JS string. */
    public static String escapeJsString(String text) {
        // The builder is sized for the text plus a few escapes, so short inputs rarely make it
        // grow; for example, the three characters a"b become the four characters a\"b.
        StringBuilder out = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\': out.append("\\\\"); break;
                case '"': out.append("\\\""); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\u2028': out.append("\\u2028"); break;
                case '\u2029': out.append("\\u2029"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /** The URL-decoded query parameters of a scheme://...?k=v&... link. */
    public static HashMap<String, String> convertToHashMap(String url) {
        HashMap<String, String> params = new HashMap<>();
        Uri uri = Uri.parse(url);
        for (String name : uri.getQueryParameterNames()) {
            // The name set holds each name once, and getQueryParameter returns the first decoded
            // value, so for ?k=1&k=2 the map holds k=1.
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }
}
