// Stand-in for AndroidX lifecycle-viewmodel's CreationExtras (an AAR-only library): values handed
// to a factory, by key.
package viewmodel;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ModelExtras {
    public final Map<Object, Object> map = new LinkedHashMap<>();
}
