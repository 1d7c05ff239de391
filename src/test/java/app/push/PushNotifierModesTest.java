/*
 * Checks two further ways a PushNotifier is built. Given trackers and a callback, it follows which
 * work ids are unconstrained as battery broadcasts arrive and reports each change; given a store
 * and a factory, it hands out view models by key. send() idles the main looper after broadcasting,
 * so the checks after it see the new state.
 */
package app.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.*;

import constraints.ConstraintsCallback;
import controllers.WorkSpec;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import androidx.lifecycle.viewmodel.CreationExtras;

/** PushNotifier's constraint and view-model modes. */
@RunWith(RobolectricTestRunner.class)
public class PushNotifierModesTest {
    public static class A extends ViewModel {
        int cleared;

        @Override
        protected void onCleared() {
            cleared++;
        }
    }

    public static class B extends ViewModel {
    }

    static void send(Context ctx, String action) {
        ctx.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void batteryLowConstrainsItsWorkAndTellsTheCallback() {
        Context ctx = RuntimeEnvironment.getApplication();
        List<String> heard = new ArrayList<>();
        PushNotifier n = new PushNotifier(new ConstraintTrackers(ctx), new ConstraintsCallback() {
            public void onAllConstraintsMet(List<String> ids) {
                heard.add("met" + ids);
            }

            public void onAllConstraintsNotMet(List<String> ids) {
                heard.add("not" + ids);
            }
        });
        n.replaceConstraintTargets(Arrays.asList(new WorkSpec("a", 1), new WorkSpec("b", 4)));
        // Setting the targets reports at once: a is not met and b is met, and only a depends on
        // the battery afterwards.
        assertEquals("[not[a], met[b]]", heard.toString());
        send(ctx, Intent.ACTION_BATTERY_LOW);
        assertFalse(n.isUnconstrained("a"));
        assertTrue(n.isUnconstrained("b"));
        send(ctx, Intent.ACTION_BATTERY_OKAY);
        assertTrue(n.isUnconstrained("a"));
        // b is not reported again, because each broadcast reports only the ids whose state
        // changed.
        assertEquals("[not[a], met[b], not[a], met[a]]", heard.toString());
        // Charging at 10 % is low; an unknown status is not.
        for (int status : new int[] {2, 1}) {
            ctx.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("status", status).putExtra("level", 10).putExtra("scale", 100));
            shadowOf(Looper.getMainLooper()).idle();
            // Each round changes a, which adds not[a] and then met[a] to what the callback heard.
            assertEquals(status == 1, n.isUnconstrained("a"));
        }

        n.clearTrackerTargets();
        send(ctx, Intent.ACTION_BATTERY_LOW);
        // With no targets tracked, a counts as unconstrained even while the battery is low.
        // Nothing new is heard: the six entries are the four above plus one per round.
        assertTrue(n.isUnconstrained("a"));
        assertEquals(6, heard.size());
    }

    @Test
    public void getViewModelReusesCreatesWithKeyAndClearsReplaced() {
        ViewModelStore store = new ViewModelStore();
        List<Object> keys = new ArrayList<>();
        // Records the key handed to each creation through VIEW_MODEL_KEY.
        SavedStateViewModelFactory factory = new SavedStateViewModelFactory() {
            @Override
            public <T extends ViewModel> T create(Class<T> cls, CreationExtras extras) {
                keys.add(extras.map.get(ViewModelProvider.NewInstanceFactory.VIEW_MODEL_KEY));
                return create(cls);
            }
        };
        PushNotifier n = new PushNotifier(store, factory);
        A a = n.getViewModel("k", A.class);
        // For the same key and class, the stored model comes back and the factory is not called.
        assertSame(a, n.getViewModel("k", A.class));
        // For the same key and another class, B replaces A in the store and A is cleared, so keys
        // holds k twice.
        B b = n.getViewModel("k", B.class);
        assertEquals(Arrays.asList("k", "k"), keys);
        assertEquals(1, a.cleared);
        assertSame(b, store.map.get("k"));

        // With a lifecycle and registry set, handing back b attaches it to the registry under this
        // lifecycle.
        factory.lifecycle = new Lifecycle() {
            public void addObserver(LifecycleObserver o) {
            }

            public void removeObserver(LifecycleObserver o) {
            }

            public State getCurrentState() {
                return State.STARTED;
            }
        };
        factory.savedStateRegistry = new HashMap<>();
        assertSame(b, n.getViewModel("k", B.class));
        assertSame(factory.lifecycle, factory.savedStateRegistry.get(b));

        // Even when the extras-taking create throws AbstractMethodError, a model is still made for
        // the new key j.
        n = new PushNotifier(store, new SavedStateViewModelFactory() {
            @Override
            public <T extends ViewModel> T create(Class<T> cls, CreationExtras extras) {
                throw new AbstractMethodError();
            }
        });
        assertTrue(n.getViewModel("j", A.class) instanceof A);
    }
}
