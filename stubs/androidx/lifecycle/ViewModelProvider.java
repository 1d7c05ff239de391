// Stand-in for AndroidX lifecycle-viewmodel's ViewModelProvider (an AAR-only library): its
// Factory, which makes a model of a class, given creation extras or not, and the creation-extras
// key under which the model's key is handed on.
package androidx.lifecycle;

import androidx.lifecycle.viewmodel.CreationExtras;

public class ViewModelProvider {
    public interface Factory {
        <T extends ViewModel> T create(Class<T> modelClass);

        default <T extends ViewModel> T create(Class<T> modelClass, CreationExtras extras) {
            return create(modelClass);
        }
    }

    /**
     * Unlike AndroidX, this holds only the key and makes no models.
     */
    public static class NewInstanceFactory {
        public static final Object VIEW_MODEL_KEY = new Object();
    }
}
