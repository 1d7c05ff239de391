/*
 * Task that holds a connection, a reason code and an exception. b() forwards the reason and cause
 * to the connection listener's onShutdown. a() builds a description such as "shutdown the
 * connection. 3, null" when no cause is given. The constructor passes a fixed 2 to the base class.
 */
package app.bootstrap;

public final class ShutdownConnectionTask extends com.xiaomi.push.service.p_2 {
    public final XmppConnection connection;
    public final int reason;
    public final Exception cause;

    public ShutdownConnectionTask(XmppConnection connection, int reason, Exception cause) {
        super(2);
        this.connection = connection;
        this.reason = reason;
        this.cause = cause;
    }

    @Override
    public String a() {
        return "shutdown the connection. " + this.reason + ", " + this.cause;
    }

    @Override
    public void b() {
        this.connection.listener.onShutdown(this.reason, this.cause);
    }
}
