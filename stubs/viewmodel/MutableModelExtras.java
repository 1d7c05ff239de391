// Stand-in for AndroidX lifecycle-viewmodel's MutableCreationExtras (an AAR-only library): starts
// as a copy of the given extras.
package viewmodel;

public final class MutableModelExtras extends ModelExtras {
    public MutableModelExtras(ModelExtras initial) {
        map.putAll(initial.map);
    }
}
