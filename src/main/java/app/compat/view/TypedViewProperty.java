/*
 * Serves three accessibility properties of a View from one class, chosen by kind: 0 is
 * screen-reader focusability, 1 is the pane title, and any other kind is the heading flag.
 * getValue and setValue forward to AccessibilityPropertyAccess. valuesDiffer compares in a way
 * suited to each type. A value of the wrong type for the kind makes the cast throw
 * ClassCastException.
 */
package app.compat.view;

import android.text.TextUtils;
import android.view.View;

public final class TypedViewProperty extends ViewPropertyBase {
    public final int kind;

    public TypedViewProperty(int id, Class cls, int myExtension, int systemExtension, int kind) {
        // The superclass gets 0, and the inherited id, cls, myExtension and systemExtension fields
        // are assigned after it returns.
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
    public final void setValue(View view, Object value) {
        switch (kind) {
            case 0: AccessibilityPropertyAccess.setScreenReaderFocusable(view, (Boolean) value); return;
            case 1: AccessibilityPropertyAccess.setAccessibilityPaneTitle(view, (CharSequence) value); return;
            default: AccessibilityPropertyAccess.setAccessibilityHeading(view, (Boolean) value); return;
        }
    }

    @Override
    public final boolean valuesDiffer(Object oldValue, Object newValue) {
        switch (kind) {
            case 0: {
                Boolean oldFlag = (Boolean) oldValue;
                Boolean newFlag = (Boolean) newValue;
                // null counts as false, so null and FALSE do not differ, while null and TRUE do.
                return !((oldFlag != null && oldFlag.booleanValue()) == (newFlag != null && newFlag.booleanValue()));
            }
            // TextUtils.equals compares the characters and treats two nulls as equal, so "Menu"
            // and a new String "Menu" do not differ.
            case 1: return !TextUtils.equals((CharSequence) oldValue, (CharSequence) newValue);
            default: {
                Boolean oldFlag = (Boolean) oldValue;
                Boolean newFlag = (Boolean) newValue;
                return !((oldFlag != null && oldFlag.booleanValue()) == (newFlag != null && newFlag.booleanValue()));
            }
        }
    }
}
