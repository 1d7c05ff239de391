/*
 * Contract for an identifier source that reports whether it is supported and returns its
 * identifier string.
 */
package app.bootstrap;

public interface OaidSource {
    boolean isSupported();
    String getOaid();
}
