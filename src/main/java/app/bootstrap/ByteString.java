/*
 * Holds the given byte array by reference, without copying it.
 */
package app.bootstrap;

/**
 * The value of a bytes field.
 */
public final class ByteString {
    public final byte[] bytes;

    public ByteString(byte[] bytes) {
        this.bytes = bytes;
    }
}
