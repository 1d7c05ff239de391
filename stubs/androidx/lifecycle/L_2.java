// Stand-in for AndroidX lifecycle-viewmodel's ViewModelProvider.NewInstanceFactory companion (an
// AAR-only library): b is the creation-extras key under which the model's key is handed on.
package androidx.lifecycle;

public final class L_2 {
    public static final Object b = new Object();
}
