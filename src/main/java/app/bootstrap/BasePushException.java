/*
 * A checked exception for push errors, built from either a message or an underlying cause.
 */
package app.bootstrap;

/**
 * Base of the push exceptions: carries either a message or a cause.
 */
public class BasePushException extends Exception {
    public BasePushException(String message) {
        super(message);
    }

    public BasePushException(Throwable cause) {
        super(cause);
    }
}
