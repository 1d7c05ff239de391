/*
 * Immutable pair of a one-byte tag and an int value.
 */
package app.bootstrap;

public final class BytePair {
    public final byte tag;
    public final int value;
    public BytePair(byte tag, int value) {
        this.tag = tag;
        this.value = value;
    }
}
