package app.compat.view;

import java.util.WeakHashMap;

/**
 * Per-view entries kept only while the view itself is alive.
 */
public final class ViewRegistry {
    public static final WeakHashMap viewMap = new WeakHashMap<>();
}
