/*
 * Plain mutable holder whose two fields callers set directly.
 */
package ui;

import menu.PushMessage;

/** One panel of a MenuPresenter: its feature id and the menu it shows (null once closed). */
public class MenuEntry {
    public int groupId;
    public PushMessage menu;
}
