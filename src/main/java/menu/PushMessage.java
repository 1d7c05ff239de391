package menu;

import android.view.Menu;

/**
 * Joins the app's menu contract with Android's Menu and narrows getRoot to this type.
 */
public interface PushMessage extends messaging.PushMessage, Menu {
    @Override
    PushMessage getRoot();
}
