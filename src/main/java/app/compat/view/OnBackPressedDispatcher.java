/*
 * Links back handling to lifecycle observers. onBackPressed removes the null entries from the
 * callback list and the cancellable map, detaches a removed binding's observer from its lifecycle,
 * and then runs the given callback. Lifecycle observers also change callbacks and run the
 * callback.
 */
package app.compat.view;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class OnBackPressedDispatcher {
    /**
     * Copy-on-write lets observers add and remove entries while another thread is iterating over a
     * snapshot.
     */
    public final CopyOnWriteArrayList callbacks =
            new CopyOnWriteArrayList<>();
    public final Runnable onBackPressedCallback;
    
    public final HashMap cancellables =
            new HashMap<>();

    public OnBackPressedDispatcher(Runnable onBackPressedCallback) {
        this.onBackPressedCallback = onBackPressedCallback;
    }

    public final void onBackPressed() {
        callbacks.remove(null);
        // Clearing binding.observer after removeObserver drops the binding's reference once it no
        // longer listens.
        LifecycleBinding binding = (LifecycleBinding) cancellables.remove(null);
        if (binding != null) {
            binding.lifecycle.removeObserver(binding.observer);
            binding.observer = null;
        }
        onBackPressedCallback.run();
    }
}
