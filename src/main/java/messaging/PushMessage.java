/*
 * Two operations every menu level supports; PushMessageEvent implements both by delegating to its
 * parent.
 */
package messaging;

/** A menu as its presenters see it: menu.PushMessage is the same menu as an android.view.Menu. */
public interface PushMessage {
    /** The top menu of a submenu chain (the menu itself for a top menu). */
    PushMessage getRoot();

    void close(boolean closeAllMenus);
}
