/*
 * Talks to a bound identifier service over raw Binder: it writes the request parcel by hand, makes
 * one transaction, reads a string from the reply and stores it in client.result. Whatever the
 * outcome, it then notifies on client.lock, so a thread waiting there resumes. A failure is only
 * logged and leaves client.result unchanged.
 */
package app.bootstrap;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import logging.Logger;
import oaid.OaidResult;

/**
 * Reads the identifier from a vendor's identifier service once bound, stores it in the client
 * (type 0 Huawei: a String; type 1 Oppo: an OaidResult) and wakes getOaid.
 */
public final class OaidServiceConnection implements ServiceConnection {
    public final OaidClient client;
    public final int type;

    public OaidServiceConnection(OaidClient client, int type) {
        this.client = client;
        this.type = type;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The first call of each service returns the identifier.
            if (type == 0) {
                data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
            } else {
                data.writeInterfaceToken("com.heytap.openid.IOpenID");
                // The request carries the caller's package name, its signature hash from
                // OaidClient.signatureSha1 and the scope string OUID, written in that order.
                data.writeString(client.context.getPackageName());
                data.writeString(OaidClient.signatureSha1(client));
                data.writeString("OUID");
            }
            service.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            // readException rethrows any exception the service wrote into the reply, before the
            // identifier string is read.
            reply.readException();
            String oaid = reply.readString();
            client.result = type == 0 ? oaid : new OaidResult(oaid);
        } catch (Exception e) {
            Logger.logError(e);
        } finally {
            // Both parcels are recycled in finally, so they go back to the pool even when transact
            // throws.
            data.recycle();
            reply.recycle();
            // notifyAll must be called while holding client.lock. Because it sits in finally, a
            // waiter is released on success and failure alike.
            synchronized (client.lock) {
                client.lock.notifyAll();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
