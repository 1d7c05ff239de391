/*
 * Tests the view compatibility helpers in app.compat.view against a real NestedScrollView in a
 * Robolectric activity. They cover how WindowInsetsCompat wraps platform insets and compares them,
 * inset subtraction, lifecycle observers that drive back-press callbacks, typed accessibility
 * properties, and margin helpers. The last test gives WebBridge's nested-scroll fields proxy
 * parents that record which callback each dispatch reaches.
 */
package app.compat.view;

import static app.compat.view.MarginLayoutParamsCompat.*;
import static app.compat.view.WindowInsetsCompat.subtract;
import static app.compat.view.WindowInsetsCompat.wrap;
import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Insets;
import android.view.*;
import android.view.ViewGroup.MarginLayoutParams;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.*;
import androidx.lifecycle.Lifecycle.Event;
import app.bridge.WebBridge;
import graphics.EdgeInsets;
import java.lang.reflect.Proxy;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import tracking.StartTracker;

@RunWith(RobolectricTestRunner.class)
public class ViewCompatTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final NestedScrollView view = new NestedScrollView(activity);
    /**
     * The proxy parents append each callback name here, followed by whether the first argument was
     * the test view.
     */
    private final List<String> calls = new ArrayList<>();

    private static WindowInsets insets(int bottom) {
        // Left 1, top 2 and right 3 are fixed, so only the bottom value tells two insets apart.
        return new WindowInsets.Builder().setSystemWindowInsets(Insets.of(1, 2, 3, bottom)).build();
    }

    @Test
    public void wrapsInsetsBySdkAndComparesByValue() {
        WindowInsets platform = insets(4);
        WindowInsetsCompat loose = wrap(platform, view);
        // On this SDK the InsetsImpl30 backend is used, and toWindowInsets hands back the very
        // platform object.
        assertTrue(loose.impl instanceof InsetsImpl30);
        assertSame(platform, loose.toWindowInsets());
        // A view not yet attached has no root view. After setContentView, the root view and root
        // insets are captured.
        assertNull(loose.impl.rootView);
        activity.setContentView(view);
        WindowInsetsCompat attached = wrap(insets(4), view);
        assertSame(view.getRootView(), attached.impl.rootView);
        assertEquals(RootInsets.get(view), attached.impl.rootInsets);
        // Equality and hash count only the inset values, so the unattached and attached wrappers
        // match, while a different bottom inset differs.
        assertTrue(loose.equals(attached) && loose.hashCode() == attached.hashCode());
        assertNotEquals(loose, wrap(insets(5), null));
        assertSame(WindowInsets.CONSUMED, WindowInsetsCompat.EMPTY.toWindowInsets());
        assertSame(loose, new IdentityInsetsTransformer().transform(loose));
    }

    @Test
    public void subtractClampsAndKeepsUnchanged() {
        EdgeInsets in = EdgeInsets.of(10, 3, 5, 0);
        // Each side is reduced and clamped at zero: 10-4=6, 3-8 becomes 0, 5-0=5, 0-1 becomes 0.
        EdgeInsets out = subtract(in, 4, 8, 0, 1);
        assertArrayEquals(new int[] {6, 0, 5, 0}, new int[] {out.left, out.top, out.right, out.bottom});
        // When the result equals the input, the same instance is returned.
        assertSame(in, subtract(in, 0, 0, 0, 9));
    }

    @Test
    public void backPressFollowsLifecycle() {
        int[] runs = {0};
        // The dispatcher runs the counting runnable on every change asserted below, so runs counts
        // those changes.
        OnBackPressedDispatcher dispatcher = new OnBackPressedDispatcher(() -> runs[0]++);
        StartTracker tracker = new StartTracker();
        LifecycleEventObserver back = new OnBackPressedLifecycleObserver(dispatcher, Lifecycle.State.STARTED),
                track = new SwitchLifecycleObserver(1, tracker);
        List<Object> removed = new ArrayList<>();
        LifecycleBinding binding = new LifecycleBinding(new Lifecycle() {
            public void addObserver(LifecycleObserver o) {}
            public void removeObserver(LifecycleObserver o) { removed.add(o); }
            public State getCurrentState() { return null; }
        }, track);
        // The binding is registered under a null key so that destroy can find and release it.
        dispatcher.cancellables.put(null, binding);
        back.onStateChanged(null, Event.ON_START);
        track.onStateChanged(null, Event.ON_START);
        // Start adds one back callback and marks the tracker started. Stop removes the callback
        // and clears the tracker, bringing runs to 2.
        assertTrue(tracker.started && runs[0] == 1 && dispatcher.callbacks.size() == 1);
        back.onStateChanged(null, Event.ON_STOP);
        track.onStateChanged(null, Event.ON_STOP);
        assertFalse(tracker.started || runs[0] != 2 || !dispatcher.callbacks.isEmpty());
        // A destroy on the mode 0 observer empties the dispatcher's cancellables and clears the
        // binding's observer. The binding removes track from its lifecycle.
        new SwitchLifecycleObserver(0, dispatcher).onStateChanged(null, Event.ON_DESTROY);
        assertTrue(runs[0] == 3 && dispatcher.cancellables.isEmpty() && binding.observer == null);
        assertEquals(List.of(track), removed);
        // The back observer still runs the runnable on destroy, bringing the count to 4.
        back.onStateChanged(null, Event.ON_DESTROY);
        assertEquals(4, runs[0]);
    }

    @Test
    public void accessibilityPropertiesReachTheView() {
        // The last constructor argument selects the property. 0, 1 and 2 set, in turn,
        // screen-reader focus, the CharSequence value read back as "Chat", and the accessibility
        // heading flag.
        TypedViewProperty focus = new TypedViewProperty(1, Boolean.class, 28, 0, 0);
        TypedViewProperty pane = new TypedViewProperty(2, CharSequence.class, 28, 0, 1);
        focus.setValue(view, true);
        pane.setValue(view, "Chat");
        new TypedViewProperty(3, Boolean.class, 28, 0, 2).setValue(view, true);
        assertTrue(view.isScreenReaderFocusable() && view.isAccessibilityHeading() && (Boolean) focus.getValue(view));
        assertEquals("Chat", pane.getValue(view).toString());
        // For Boolean, null counts as false, so true vs null differ and null vs false do not.
        assertTrue(focus.valuesDiffer(true, null) && !focus.valuesDiffer(null, false));
        // CharSequence values compare by content, so "a" and a StringBuilder holding "a" are not
        // different.
        assertFalse(pane.valuesDiffer("a", new StringBuilder("a")));
    }

    @Test
    public void marginParamsPassThrough() {
        MarginLayoutParams params = new MarginLayoutParams(10, 10);
        setMarginStart(params, 5);
        setMarginEnd(params, 7);
        // In right-to-left layout, start maps to the right margin and end to the left: left 7,
        // right 5. Both relative margins being set makes the params margin-relative.
        setLayoutDirection(params, View.LAYOUT_DIRECTION_RTL);
        resolveLayoutDirection(params, View.LAYOUT_DIRECTION_RTL);
        assertEquals(List.of(7, 5, 5, 7, View.LAYOUT_DIRECTION_RTL, true), List.of(params.leftMargin, params.rightMargin,
                getMarginStart(params), getMarginEnd(params), getLayoutDirection(params), isMarginRelative(params)));
    }

    /**
     * Builds a parent implementing the given interfaces plus ViewParent. Each callback records its
     * name, shifts the view down by 5 so the window offset changes, and answers true for boolean
     * methods.
     */
    private ViewParent parent(Class<?>... kinds) {
        kinds = Arrays.copyOf(kinds, kinds.length + 1);
        kinds[kinds.length - 1] = ViewParent.class;
        return (ViewParent) Proxy.newProxyInstance(getClass().getClassLoader(), kinds, (p, m, a) -> {
            calls.add(m.getName() + (a[0] == view));
            view.offsetTopAndBottom(5);
            return m.getReturnType() == boolean.class ? true : null;
        });
    }

    @Test
    public void bridgeDispatchesNestedScrollToParents() {
        activity.setContentView(view);
        WebBridge bridge = new WebBridge();
        bridge.scrollView = view;
        bridge.activity = parent(NestedScrollConsumingCallback.class);
        bridge.cacheDir = parent(NestedScrollCallback.class);
        int[] offset = new int[2];
        // Before enable, dispatching reaches no parent and returns false.
        assertFalse(bridge.dispatchNestedScroll(1, 2, 3, 4, offset, 0, null));
        bridge.enable();
        assertTrue(bridge.dispatchNestedScroll(1, 2, 3, 4, offset, 0, null));
        // The parent moved the view by 5 during the call, so offset ends as {0, 5}.
        assertArrayEquals(new int[] {0, 5}, offset);
        assertArrayEquals(new int[] {0, 0}, (int[]) bridge.webView);
        // A type 1 dispatch goes to the parent in cacheDir, and the array in webView then holds
        // the last two deltas, 3 and 4.
        bridge.dispatchNestedScroll(1, 2, 3, 4, null, 1, null);
        assertArrayEquals(new int[] {3, 4}, (int[]) bridge.webView);
        bridge.activity = parent();
        int[] consumed = new int[2];
        // With a plain ViewParent, the last two deltas are added to consumed.
        bridge.dispatchNestedScroll(1, 2, 3, 4, null, 0, consumed);
        assertArrayEquals(new int[] {3, 4}, consumed);
        // With all deltas zero, no parent is called, offset is reset to {0, 0} and false is
        // returned.
        assertFalse(bridge.dispatchNestedScroll(0, 0, 0, 0, offset, 0, null));
        assertArrayEquals(new int[] {0, 0}, offset);
        assertTrue(bridge.onNestedPreFling(1f, 2f));
        assertEquals(List.of("onNestedScrollConsumedtrue", "onNestedScrolltrue", "onNestedScrolltrue",
                "onNestedPreFlingtrue"), calls);
    }
}
