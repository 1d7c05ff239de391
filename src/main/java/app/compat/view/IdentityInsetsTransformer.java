/*
 * InsetsTransformer that returns the very instance it is given.
 */
package app.compat.view;

public final class IdentityInsetsTransformer implements InsetsTransformer {
    @Override
    public final WindowInsetsCompat transform(WindowInsetsCompat insets) {
        return insets;
    }
}
