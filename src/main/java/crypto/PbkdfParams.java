/*
 * Immutable value object carrying PBKDF2 inputs; every field is final and set only by the
 * constructor, which stores its arguments unchanged and in the same order.
 */
package crypto;

/** PBKDF2 settings: the iteration count, the four key parts in order and the algorithm name. */
public final class PbkdfParams {
    public final int iterations;
    public final String part1;
    public final String part2;
    public final String part3;
    public final String part4;
    public final String algorithm;

    public PbkdfParams(int iterations, String part1, String part2, String part3, String part4, String algorithm) {
        this.iterations = iterations;
        this.part1 = part1;
        this.part2 = part2;
        this.part3 = part3;
        this.part4 = part4;
        this.algorithm = algorithm;
    }
}
