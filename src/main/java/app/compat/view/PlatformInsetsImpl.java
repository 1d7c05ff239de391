/*
 * Adds the wrapped platform insets to InsetsImpl and makes equality and hashing depend on them.
 */
package app.compat.view;

import android.view.WindowInsets;

import kotlin.jvm.internal.Intrinsics;

/**
 * An implementation backed by platform insets; equal platform insets make equal implementations.
 */
public class PlatformInsetsImpl extends InsetsImpl {
    public final WindowInsets platformInsets;

    public PlatformInsetsImpl(WindowInsetsCompat host, WindowInsets platformInsets) {
        super(host);
        this.platformInsets = platformInsets;
    }

    @Override
    public boolean equals(Object o) {
        // super.equals checks the exact class first, so the cast is reached only when o has this
        // class; Intrinsics.areEqual treats two nulls as equal.
        return super.equals(o) && Intrinsics.areEqual(platformInsets, ((PlatformInsetsImpl) o).platformInsets);
    }

    @Override
    public int hashCode() {
        // Uses the platform insets' hash, or 0 when they are null, so equal objects hash alike.
        return platformInsets == null ? 0 : platformInsets.hashCode();
    }
}
