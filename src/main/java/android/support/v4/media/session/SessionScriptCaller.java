/*
 * Builds a JavaScript call of the form function("first","second") and posts it to the web view's
 * thread, where EvaluateJsRunnable evaluates it.
 */
package android.support.v4.media.session;

import android.webkit.WebView;

import app.bridge2.EvaluateJsRunnable;

public final class SessionScriptCaller {
    /**
     * Calls the page's function with two string arguments on the web view's thread. The arguments
     * arrive already escaped for a double-quoted JS string.
     */
    public static void callScript(WebView webView, String function, String first, String second) {
        // No quoting is added beyond the surrounding double quotes; for example, function show
        // with a and b gives show("a","b").
        webView.post(new EvaluateJsRunnable(webView, function + "(\"" + first + "\",\"" + second + "\")", 0));
    }
}
