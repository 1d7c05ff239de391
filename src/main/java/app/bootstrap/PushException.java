/*
 * Push failure exception that takes either a message or a wrapped cause and passes it straight to
 * the base class.
 */
package app.bootstrap;

public final class PushException extends BasePushException {

    public PushException(String message) {
        super(message);
    }

    public PushException(Throwable cause) {
        super(cause);
    }
}
