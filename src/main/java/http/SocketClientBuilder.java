/*
 * Mutable settings that the HttpClient constructor reads once; changing them afterwards does not
 * affect a client already built.
 */
package http;

import okhttp3.CookieJar;

/** Settings for an HttpClient; the timeouts start at OkHttp's own defaults. */
public final class SocketClientBuilder {
    /**
     * Zero means OkHttp sends no pings.
     */
    public int pingIntervalMillis;
    public int connectTimeoutMillis = 10000;
    public int readTimeoutMillis = 10000;
    public int writeTimeoutMillis = 10000;
    public CookieJar cookieJar = CookieJar.NO_COOKIES;

    public SocketClientBuilder cookieJar(CookieJar cookieJar) {
        this.cookieJar = cookieJar;
        return this;
    }
}
