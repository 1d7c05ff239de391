// Stand-in for AndroidX lifecycle-viewmodel-savedstate's SavedStateViewModelFactory (an AAR-only
// library): makes models with their no-argument constructor; d is the lifecycle and e the
// saved-state registry that reused models are attached to (see k_2).
package androidx.lifecycle;

import java.util.Map;

public class H_2 implements ViewModelProvider.Factory {
    public Lifecycle d;
    public Map<ViewModel, Lifecycle> e;

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        try {
            return modelClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new RuntimeException("Cannot create an instance of " + modelClass, ex);
        }
    }
}
