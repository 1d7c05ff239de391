// Stand-in for AndroidX lifecycle-viewmodel's ViewModelStore (an AAR-only library): the models by
// key.
package androidx.lifecycle;

import java.util.HashMap;

/**
 * Unlike AndroidX's put, replacing an entry here clears nothing.
 */
public class ViewModelStore {
    public final HashMap<String, ViewModel> map = new HashMap<>();
}
