/*
 * A submenu node that forwards getRoot and close up the parent chain, so nested submenus reach the
 * top menu in one call.
 */
package messaging;

import android.view.MenuItem;

/** A submenu: opened from `item` of `parentMessage`. */
public class PushMessageEvent implements PushMessage {
    public PushMessage parentMessage;
    public MenuItem item;

    public PushMessageEvent(PushMessage parentMessage, MenuItem item) {
        this.parentMessage = parentMessage;
        this.item = item;
    }

    @Override
    public PushMessage getRoot() {
        // The recursion ends at a menu whose getRoot returns itself; a null parent throws.
        return parentMessage.getRoot();
    }

    /** A submenu shows through its parent's presenters, so it closes with them. */
    @Override
    public void close(boolean closeAllMenus) {
        parentMessage.close(closeAllMenus);
    }
}
