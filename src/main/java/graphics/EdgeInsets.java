/*
 * Immutable set of side distances, made only through of, which passes its arguments straight to
 * the private constructor in left, top, right, bottom order.
 */
package graphics;

/**
 * Four side distances, in pixels.
 */
public final class EdgeInsets {
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    private EdgeInsets(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public static EdgeInsets of(int left, int top, int right, int bottom) {
        return new EdgeInsets(left, top, right, bottom);
    }
}
