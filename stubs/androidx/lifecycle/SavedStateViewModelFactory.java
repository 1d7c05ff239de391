// Stand-in for AndroidX lifecycle-viewmodel-savedstate's SavedStateViewModelFactory (an AAR-only
// library): makes models with their no-argument constructor; lifecycle and savedStateRegistry are
// what reused models are attached to (see LegacySavedStateHandleController).
package androidx.lifecycle;

import java.util.Map;

public class SavedStateViewModelFactory implements ViewModelProvider.Factory {
    public Lifecycle lifecycle;
    public Map<ViewModel, Lifecycle> savedStateRegistry;

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        try {
            // Constructors taking a SavedStateHandle fail here; AndroidX supplies the handle.
            return modelClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new RuntimeException("Cannot create an instance of " + modelClass, ex);
        }
    }
}
