/*
 * Lets an implementer write only onSessionEnded and shouldProcess: the default methods forward the
 * menu callbacks to them. Because menu.PushMessage extends messaging.PushMessage, menus pass
 * through unchanged.
 */
package messaging;

/** menu.PushListener under the names PushCallbackHandler uses, for menus of either name. */
public interface PushListener extends menu.PushListener {
    void onSessionEnded(PushMessage message, boolean allMenusAreClosing);

    boolean shouldProcess(PushMessage subMenu);

    @Override
    default void onCloseMenu(menu.PushMessage menu, boolean allMenusAreClosing) {
        onSessionEnded(menu, allMenusAreClosing);
    }

    @Override
    default boolean onOpenSubMenu(menu.PushMessage subMenu) {
        return shouldProcess(subMenu);
    }
}
