package app.compat.view;

import android.text.TextUtils;
import android.view.View;

/**
 * Kind selects the accessibility property: 0 is screen-reader focusable, 1 is pane title, and any
 * other value is heading.
 */
public final class TypedViewProperty extends ViewPropertyBase {
    public final int kind;

    public TypedViewProperty(int id, Class cls, int myExtension, int systemExtension, int kind) {
        // The base is built with 0, and the fields are set after that.
        super(0);
        this.kind = kind;
        this.id = id;
        this.cls = cls;
        this.myExtension = myExtension;
        this.systemExtension = systemExtension;
    }

    @Override
    public final Object getValue(View view) {
        switch (kind) {
            case 0: return AccessibilityPropertyAccess.isScreenReaderFocusable(view);
            case 1: return AccessibilityPropertyAccess.getAccessibilityPaneTitle(view);
            default: return AccessibilityPropertyAccess.isAccessibilityHeading(view);
        }
    }

    @Override
    public final void setValue(View view, Object obj) {
        switch (kind) {
            case 0: AccessibilityPropertyAccess.setScreenReaderFocusable(view, (Boolean) obj); return;
            case 1: AccessibilityPropertyAccess.setAccessibilityPaneTitle(view, (CharSequence) obj); return;
            default: AccessibilityPropertyAccess.setAccessibilityHeading(view, (Boolean) obj); return;
        }
    }

    @Override
    public final boolean valuesDiffer(Object obj, Object obj2) {
        switch (kind) {
            // Null counts as false, so null and FALSE do not differ. Only TRUE against anything
            // else does.
            case 0: {
                Boolean bool = (Boolean) obj;
                Boolean bool2 = (Boolean) obj2;
                return !((bool != null && bool.booleanValue()) == (bool2 != null && bool2.booleanValue()));
            }
            // Compares text content, so equal text in different CharSequence types does not
            // differ, and two nulls are equal.
            case 1: return !TextUtils.equals((CharSequence)obj, (CharSequence)obj2);
            default: {
                Boolean bool = (Boolean) obj;
                Boolean bool2 = (Boolean) obj2;
                return !((bool != null && bool.booleanValue()) == (bool2 != null && bool2.booleanValue()));
            }
        }
    }
}
