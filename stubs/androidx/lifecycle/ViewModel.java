// Stand-in for AndroidX lifecycle-viewmodel's ViewModel (an AAR-only library).
package androidx.lifecycle;

public abstract class ViewModel {
    /** Called once the model leaves its store. */
    protected void onCleared() {
    }

    public final void clear() {
        onCleared();
    }
}
