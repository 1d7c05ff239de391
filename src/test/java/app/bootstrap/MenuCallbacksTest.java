/*
 * Robolectric tests driving MenuCallbackHandler and PushCallbackHandler against dynamic proxies
 * that log selected calls. Each test compares the log with the exact calls expected, so an extra
 * or missing callback fails. A third test covers putAllValues' boxing and type check, and the
 * query constructor.
 */
package app.bootstrap;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.MenuItem;
import android.view.Window;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.*;

import menu.PushMessage;
import messaging.PushMessageEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import session.PushSession;
import ui.MenuEntry;
import ui.MenuPresenter;

/** Menu and session callbacks, the typed value bag and the query. */
@RunWith(RobolectricTestRunner.class)
public class MenuCallbacksTest {
    /**
     * Builds a proxy of any interface: getRoot answers root, or the proxy itself when root is
     * null, so a menu without a root is its own root.
     */
    static <T> T proxy(Class<T> type, List<String> log, Object root) {
        InvocationHandler h = (p, m, a) -> {
            if (m.getName().equals("getRoot")) {
                return root == null ? p : root;
            }
            // Only these callbacks are logged, as name plus first argument, e.g. onMenuOpened108;
            // every other call leaves no trace.
            if (m.getName().matches("close|onPanelClosed|onMenuOpened|onSessionEnded|shouldProcess")) {
                log.add(m.getName() + a[0]);
            }
            // Boolean methods answer true so every check passes; all others return null.
            return m.getReturnType() == boolean.class ? true : null;
        };
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, h));
    }

    @Test
    public void closedMenuClosesRootPanelOpenedRootReachesWindow() {
        List<String> calls = new ArrayList<>();
        Window window = Robolectric.buildActivity(Activity.class).setup().get().getWindow();
        window.setCallback(proxy(Window.Callback.class, calls, null));
        PushMessage root = proxy(PushMessage.class, calls, null);
        PushMessage sub = proxy(PushMessage.class, calls, root);
        MenuPresenter presenter = new MenuPresenter();
        presenter.window = window;
        presenter.menuShowing = true;
        MenuEntry entry = new MenuEntry();
        entry.groupId = 108;
        // The entry sits behind a null slot; 108 is its group id, the number the window callbacks
        // are expected to receive.
        presenter.items = new MenuEntry[] {null, entry};
        MenuCallbackHandler handler = new MenuCallbackHandler(presenter);
        // Opening the sub menu and then its root both report handled, yet the final log holds one
        // onMenuOpened, so only the root's opening reaches the window.
        assertTrue(handler.onOpenSubMenu(sub) && handler.onOpenSubMenu(root));
        presenter.suppressed = true;
        // While suppressed, the open is still handled but the window callback is not told.
        assertTrue(handler.onOpenSubMenu(root));
        presenter.suppressed = false;
        // Each pass reopens the entry with root, then closes sub or root; the entry is cleared
        // both times, but only one onPanelClosed appears in total.
        for (PushMessage closed : new PushMessage[] {sub, root}) {
            entry.menu = root;
            handler.onCloseMenu(closed, false);
            assertNull(entry.menu);
        }
        // No close call appears in the log, so neither closing path closes a menu itself.
        assertEquals("[onMenuOpened108, onPanelClosed108]", calls.toString());
    }

    @Test
    public void sessionCallbacksCloseTheRootAndAskTheListener() {
        List<String> calls = new ArrayList<>();
        messaging.PushMessage top = proxy(messaging.PushMessage.class, calls, null);
        PushMessageEvent event = new PushMessageEvent(top, proxy(MenuItem.class, calls, null));
        PushSession session = new PushSession();
        session.current = top;
        PushCallbackHandler handler = new PushCallbackHandler(session);
        // With no listener yet, the event is refused without anyone being asked.
        assertFalse(handler.shouldProcess(event));
        session.listener = proxy(messaging.PushListener.class, calls, null);
        // A bare message, not an event, is refused without asking the listener, since the log has
        // no shouldProcess for top.
        assertFalse(handler.shouldProcess(top));
        assertTrue(handler.shouldProcess(event));
        // Ending with true calls close(false) on top, which is its own root, before the listener
        // hears the end; ending with false only forwards it.
        handler.onSessionEnded(event, true);
        handler.onSessionEnded(top, false);
        assertEquals(Arrays.asList("shouldProcess" + event, "closefalse", "onSessionEnded" + event,
                "onSessionEnded" + top), calls);
    }

    @Test
    public void putAllValuesBoxesArraysKeepsNullsAndRejectsOtherTypes() {
        MenuCallbackHandler bag = new MenuCallbackHandler();
        HashMap<String, Object> values = new HashMap<>();
        values.put("i", new int[] {1, 2});
        values.put("d", new double[] {0.5});
        values.put("s", "x");
        values.put("l", 5L);
        values.put("n", null);
        // Primitive arrays come back boxed, other values unchanged, and a null value keeps its
        // key, giving five entries.
        bag.putAllValues(values);
        HashMap<?, ?> out = (HashMap<?, ?>) bag.target;
        assertArrayEquals(new Integer[] {1, 2}, (Integer[]) out.get("i"));
        assertArrayEquals(new Double[] {0.5}, (Double[]) out.get("d"));
        assertEquals(Arrays.asList("x", 5L, null, 5), Arrays.asList(out.get("s"), out.get("l"), out.get("n"), out.size()));
        try {
            // A Character is not an accepted type, so the call throws IllegalArgumentException
            // naming the key and its class.
            bag.putAllValues(new HashMap<>(Map.of("o", 'c')));
            fail();
        } catch (IllegalArgumentException ex) {
            assertTrue(ex.getMessage(), ex.getMessage().equals("Key o has invalid type class java.lang.Character"));
        }
        // The String constructor keeps the SQL as getQuery's result.
        assertEquals("select 1", new MenuCallbackHandler("select 1").getQuery());
    }
}
