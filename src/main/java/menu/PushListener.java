/*
 * Two hooks: one on closing, with an all-menus flag, and one that may claim an opening submenu.
 */
package menu;

/** A menu presenter's callback. */
public interface PushListener {
    void onCloseMenu(PushMessage menu, boolean allMenusAreClosing);

    /** True when the callback handled the opening submenu. */
    boolean onOpenSubMenu(PushMessage subMenu);
}
