/*
 * Binds at construction to one of two vendor identifier services, chosen by `type`, and records in
 * `state` whether the bind call succeeded. The connection object stores the identifier in
 * `result`. getOaid returns it, blocking off the main thread for up to three seconds while the
 * bind is pending. signatureSha1 computes a hex SHA-1 of the app's own signing certificate.
 */
package app.bootstrap;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;

import java.security.MessageDigest;

import logging.Logger;
import oaid.OaidResult;

public final class OaidClient implements OaidSource {

    /**
     * Static flags shared by all instances. isSupported only reads them.
     */
    public static boolean huaweiAvailable;
    public static boolean oppoAvailable;

    public final Context context;
    public final ServiceConnection connection;
    /**
     * Set once by the constructor: 1 when bindService returned true, 2 when it returned false or
     * threw.
     */
    public volatile int state; // 0: binding, 1: bound, 2: error
    /**
     * getOaid casts it to String for type 0 and to OaidResult for type 1. Null means no value yet.
     */
    public volatile Object result;
    public final Object lock = new Object();

    /**
     * The constructor treats any value other than 1 as type 0, while isSupported and getOaid treat
     * any value other than 0 as type 1.
     */
    public final int type; // 0 = huawei, 1 = oppo

    @Override
    public boolean isSupported() {
        if (type == 0) {
            return huaweiAvailable;
        } else {
            return oppoAvailable;
        }
    }

    @Override
    public String getOaid() {
        if (type == 0) {
            // Waits only while the bind is pending and off the main thread, so the main thread
            // never blocks. The wait ends after at most 3000 ms or when another thread notifies
            // `lock`, and an interrupt is swallowed.
            if (state == 1 && Looper.myLooper() != Looper.getMainLooper()) {
                synchronized (lock) {
                    try {
                        Logger.d("huawei's getOAID wait...");
                        lock.wait(3000L);
                    } catch (Exception ignored) {
                    }
                }
            }
            // May still be null if nothing arrived before the timeout.
            return (String) result;
        } else {
            if (state == 1 && Looper.myLooper() != Looper.getMainLooper()) {
                synchronized (lock) {
                    try {
                        Logger.d("oppo's getOAID wait...");
                        lock.wait(3000L);
                    } catch (Exception ignored) {
                    }
                }
            }
            return result == null ? null : ((OaidResult) result).oaid;
        }
    }

    public OaidClient(Context context, int type) {
        this.type = type;
        this.context = context;
        if (type != 1) {
            this.connection = new OaidServiceConnection(this, 0);
            Intent intent = new Intent("com.uodis.opendevice.OPENIDS_SERVICE");
            intent.setPackage("com.huawei.hwid");
            try {
                // BIND_AUTO_CREATE asks the system to start the service if it is not running.
                if (context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE)) {
                    this.state = 1; // bound
                } else {
                    this.state = 2; // error
                }
            } catch (Exception e) {
                this.state = 2;
            }
        } else {
            this.connection = new OaidServiceConnection(this, 1);
            Intent intent = new Intent();
            intent.setClassName("com.heytap.openid", "com.heytap.openid.IdentifyService");
            intent.setAction("action.com.heytap.openid.OPEN_ID_SERVICE");
            try {
                boolean ok = context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE);
                this.state = ok ? 1 : 2;
            } catch (Exception e) {
                this.state = 2;
            }
        }
    }

    /**
     * Returns the lowercase hex SHA-1 of the first signing certificate (40 characters), or "" if
     * any step throws, including when there are no signatures.
     */
    public static String signatureSha1(OaidClient client) {
        Context context = client.context;
        String result = "";
        try {
            Signature[] signatures = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            StringBuilder sb = new StringBuilder();
            byte[] bytes = digest.digest(signatures[0].toByteArray());

            for (int i = 0; i < bytes.length; ++i) {
                // OR-ing with 256 forces three hex digits, and substring(1, 3) keeps the last two
                // with a leading zero. For example, byte 0x0A gives "10a", which becomes "0a";
                // byte -1 gives "1ff", which becomes "ff".
                String s = Integer.toHexString(256 | (bytes[i] & 255));
                sb.append(s.substring(1, 3));
            }

            result = sb.toString();
        } catch (Exception ignored) {
        }
        return result;
    }
}
