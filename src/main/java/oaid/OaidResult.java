/*
 * Immutable holder of one final string, set once by the constructor.
 */
package oaid;

/**
 * The identifier read from the Oppo identifier service.
 */
public final class OaidResult {
    public final String oaid;

    public OaidResult(String oaid) {
        this.oaid = oaid;
    }
}
