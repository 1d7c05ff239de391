/*
 * The root of the insets implementation chain. RootInsets fills in rootInsets and rootView through
 * the setters after construction.
 */
package app.compat.view;

import android.view.View;

/**
 * Base insets implementation: holds no platform insets, so any two base implementations are equal.
 */
public class InsetsImpl {
    public static final WindowInsetsCompat DEFAULT_INSETS = new WindowInsetsCompat();

    public final WindowInsetsCompat host;
    public WindowInsetsCompat rootInsets;
    public View rootView;

    public InsetsImpl(WindowInsetsCompat host) {
        this.host = host;
    }

    public void setRootInsets(WindowInsetsCompat rootInsets) {
        this.rootInsets = rootInsets;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    @Override
    public boolean equals(Object o) {
        // Equality is by exact class, so an instance equals any other instance of the same class
        // but never one of a subclass, such as PlatformInsetsImpl.
        return this == o || (o != null && o.getClass() == getClass());
    }

    @Override
    public int hashCode() {
        // A constant hash stays consistent with the class-only equality above.
        return 0;
    }
}
