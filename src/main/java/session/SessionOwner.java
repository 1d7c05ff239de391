package session;

/** Marks the callback that a PushSession's menus report to. */
public interface SessionOwner {
}
