package app.bootstrap;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public final class VivoIdentifierReader implements OaidSource {
    @Override
    public final String getOaid() {
        String str = null;
        Cursor query = null;
        try {
            query = this.context.getContentResolver().query(Uri.parse(identifierUri), null, null, null, null);
            // Only the first row is read. A missing column throws here and is caught, so null is
            // returned.
            if (query != null && query.moveToNext()) {
                str = query.getString(query.getColumnIndex("value"));
            }
        } catch (Exception unused) {
            // A failed lookup yields whatever was read so far.
        } finally {
            // The cursor is closed on every path, including failures.
            if (query != null) {
                query.close();
            }
        }
        return str;
    }

    @Override
    public final boolean isSupported() {
        // Support needs exactly "1". An unset property counts as "0".
        return "1".equals(SystemPropertyReader.get(supportedProperty, "0"));
    }

    public Context context;
    public static final String identifierUri = kotlin.jvm.internal.Intrinsics.stringPlus("content://com.vivo.vms.IdProvider/IdentifierId/", "OAID");
    public static final String supportedProperty = "persist.sys.identifierid.supported";

}
