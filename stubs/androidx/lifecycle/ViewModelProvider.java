// Stand-in for AndroidX lifecycle-viewmodel's ViewModelProvider (an AAR-only library): only its
// Factory, which makes a model of a class, given creation extras or not.
package androidx.lifecycle;

import viewmodel.ModelExtras;

public class ViewModelProvider {
    public interface Factory {
        <T extends ViewModel> T create(Class<T> modelClass);

        default <T extends ViewModel> T create(Class<T> modelClass, ModelExtras extras) {
            return create(modelClass);
        }
    }
}
