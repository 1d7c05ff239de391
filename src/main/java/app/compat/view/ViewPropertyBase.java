/*
 * Subclasses supply reading, writing and comparison of one value. The fields are public and
 * mutable; cls, myExtension and systemExtension stay at null, 0 and 0 until set.
 */
package app.compat.view;

import android.view.View;

/**
 * A view property with its id, value class and the two extension numbers it is tied to.
 */
public abstract class ViewPropertyBase {
    public int id;
    public Class cls;
    public int myExtension;
    public int systemExtension;

    public ViewPropertyBase(int id) {
        this.id = id;
    }

    public abstract Object getValue(View view);

    public abstract void setValue(View view, Object value);

    public abstract boolean valuesDiffer(Object oldValue, Object newValue);
}
