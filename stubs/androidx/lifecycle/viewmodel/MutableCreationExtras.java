// Stand-in for AndroidX lifecycle-viewmodel's MutableCreationExtras (an AAR-only library): starts
// as a copy of the given extras.
package androidx.lifecycle.viewmodel;

public final class MutableCreationExtras extends CreationExtras {
    public MutableCreationExtras(CreationExtras initial) {
        map.putAll(initial.map);
    }
}
