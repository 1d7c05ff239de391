/*
 * Holds a window's panel entries and two flags. Closing an entry always clears its menu and,
 * unless suppressed, reports the close to the window's callback. closeItem delegates to
 * replaceItem when notifying, so both paths end with the entry's menu cleared.
 */
package ui;

import android.view.Window;

import menu.PushMessage;

/**
 * The panels of a window. menuShowing is set while the window has menus to show; suppressed once
 * it is being torn down, when its callback is no longer told.
 */
public class MenuPresenter {
    public MenuEntry[] items;
    public boolean menuShowing;
    public boolean suppressed;
    public Window window;

    /** The open panel of `item` closed with `menu` (null: its own): tells the window's callback. */
    public void replaceItem(int groupId, MenuEntry item, PushMessage menu) {
        Window.Callback callback = window.getCallback();
        // Nothing is reported for an entry with no open menu, a window with no callback, or while
        // suppressed.
        if (item.menu != null && callback != null && !suppressed) {
            callback.onPanelClosed(groupId, menu != null ? menu : item.menu);
        }
        // Cleared whether or not the callback was told, so a second close of the same entry
        // reports nothing.
        item.menu = null;
    }

    /** Closes the panel of `item`, telling the window's callback when `notify` is set. */
    public void closeItem(MenuEntry item, boolean notify) {
        if (notify) {
            replaceItem(item.groupId, item, null);
        }
        item.menu = null;
    }
}
