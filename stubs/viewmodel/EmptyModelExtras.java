// Stand-in for AndroidX lifecycle-viewmodel's CreationExtras.Empty (an AAR-only library).
package viewmodel;

public final class EmptyModelExtras extends ModelExtras {
    public static final EmptyModelExtras INSTANCE = new EmptyModelExtras();
}
