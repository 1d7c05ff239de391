package app.compat.view;

/**
 * Returns the same payload instance it gets, so applying it changes nothing.
 */
public final class IdentityInsetsTransformer implements InsetsTransformer {
    @Override
    public final InsetsPayload transform(InsetsPayload insets) {
        return insets;
    }
}
