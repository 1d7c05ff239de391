/*
 * Maps one WindowInsetsCompat to another; an implementation may return its input.
 */
package app.compat.view;

public interface InsetsTransformer {
    WindowInsetsCompat transform(WindowInsetsCompat insets);
}
