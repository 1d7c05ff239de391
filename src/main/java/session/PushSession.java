/*
 * Plain mutable holder of a listener and a current message, both null until assigned.
 */
package session;

import messaging.PushListener;
import messaging.PushMessage;

/** A presenter of menus: its `current` (top) menu and the `listener` it reports to. */
public class PushSession {
    public PushListener listener;
    public PushMessage current;
}
