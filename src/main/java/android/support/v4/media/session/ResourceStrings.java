/*
 * Looks up a string resource by its name at run time, with the caller choosing the package and the
 * name formed as prefix + key.
 */
package android.support.v4.media.session;

import android.content.Context;
import android.content.res.Resources;

public final class ResourceStrings {
    /** The string resource named prefix + key in the package's resources, or null when absent. */
    public static String getString(Context context, String packageName, String prefix, String key) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when no such resource exists; for example, prefix err_ and key
        // 404 search for the string named err_404.
        int id = resources.getIdentifier(prefix + key, "string", packageName);
        return id == 0 ? null : resources.getString(id);
    }
}
