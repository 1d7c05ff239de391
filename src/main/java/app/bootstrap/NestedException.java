/*
 * Exception that carries an optional wrapped exception in its own field instead of the standard
 * cause. Both stream forms of printStackTrace print this exception's trace and then the wrapped
 * one under a "Nested Exception: " heading. toString combines the message with a "caused by" line.
 */
package app.bootstrap;

import java.io.PrintStream;
import java.io.PrintWriter;

public final class NestedException extends Exception {

    public Exception exception = null;

    public NestedException(String message) {
        super(message);
    }

    /**
     * No message is passed to super, so getMessage returns null, and toString shows only the
     * caused-by part.
     */
    public NestedException(Exception nested) {
        this.exception = nested;
    }

    /**
     * The int argument is ignored; this behaves like the single-String constructor.
     */
    public NestedException(String message, int ignored) {
        super(message);
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }

    @Override
    public void printStackTrace() {
        // Delegates to the PrintStream overload so the nested trace is also printed to System.err.
        printStackTrace(System.err);
    }

    @Override
    public void printStackTrace(PrintStream out) {
        super.printStackTrace(out);
        if (exception != null) {
            out.println("Nested Exception: ");
            exception.printStackTrace(out);
        }
    }

    @Override
    public void printStackTrace(PrintWriter out) {
        super.printStackTrace(out);
        if (exception != null) {
            out.println("Nested Exception: ");
            exception.printStackTrace(out);
        }
    }

    /**
     * The class name is omitted. Example: message "x" with nested e gives "x: \n  -- caused by: "
     * followed by e; with neither set, the result is an empty string.
     */
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        String msg = super.getMessage();
        if (msg != null) {
            out.append(msg).append(": ");
        }
        if (exception != null) {
            out.append("\n  -- caused by: ").append(exception);
        }
        return out.toString();
    }
}
