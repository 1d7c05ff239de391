/*
 * Declares a contract for objects that supply an integer code.
 */
package app.bootstrap;

public interface CodeProvider {
    int getCode();
}
