/*
 * Calls android.os.SystemProperties.get(String, String) by reflection, since that class is not
 * part of the public SDK.
 */
package app.bootstrap;

/**
 * Reads an Android system property; def when it is unset or cannot be read.
 */
public final class SystemPropertyReader {
    public static String get(String key, String def) {
        try {
            return (String) Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class, String.class).invoke(null, key, def);
        } catch (ReflectiveOperationException e) {
            return def;
        }
    }
}
