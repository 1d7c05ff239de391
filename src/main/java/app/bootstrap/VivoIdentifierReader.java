/*
 * Reads an identifier string from the first row of a system content provider at a fixed URI.
 * Support is reported separately from a system property.
 */
package app.bootstrap;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public final class VivoIdentifierReader implements OaidSource {
    @Override
    public final String getOaid() {
        String oaid = null;
        Cursor cursor = null;
        try {
            cursor = this.context.getContentResolver().query(Uri.parse(identifierUri), null, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                // Only the first row is read. If there is no value column, getColumnIndex returns
                // -1, and the exception that follows is caught below, leaving null.
                oaid = cursor.getString(cursor.getColumnIndex("value"));
            }
        } catch (Exception ignored) {
            // A failed lookup yields whatever was read so far.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return oaid;
    }

    @Override
    public final boolean isSupported() {
        // The property must be exactly "1". A missing property falls back to "0", which gives
        // false.
        return "1".equals(SystemPropertyReader.get(supportedProperty, "0"));
    }

    /**
     * Must be set before getOaid is called; if it is null, the dereference throws inside the try
     * and the result is null.
     */
    public Context context;
    public static final String identifierUri = kotlin.jvm.internal.Intrinsics.stringPlus("content://com.vivo.vms.IdProvider/IdentifierId/", "OAID");
    public static final String supportedProperty = "persist.sys.identifierid.supported";

}
