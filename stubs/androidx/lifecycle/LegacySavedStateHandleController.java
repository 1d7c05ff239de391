// Stand-in for AndroidX lifecycle-viewmodel-savedstate's LegacySavedStateHandleController (an
// AAR-only library): attaches a model's saved state to the registry for the lifecycle.
package androidx.lifecycle;

import java.util.Map;

public final class LegacySavedStateHandleController {
    public static void attachHandleIfNeeded(ViewModel viewModel, Map<ViewModel, Lifecycle> registry, Lifecycle lifecycle) {
        registry.putIfAbsent(viewModel, lifecycle);
    }
}
