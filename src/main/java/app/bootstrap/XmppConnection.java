/*
 * Holds one listener field, null until assigned; onShutdown takes a reason code and an exception.
 */
package app.bootstrap;

/**
 * A push server connection; its listener hears when it shuts down.
 */
public class XmppConnection {
    public interface Listener {
        void onShutdown(int reason, Exception cause);
    }

    public Listener listener;
}
