// Stand-in for a CameraX output target: keeps the output values handed to it by key.
package render;

import java.util.LinkedHashMap;
import java.util.Map;

public final class OutputTarget {
    public final Map<Object, Object> values = new LinkedHashMap<>();

    public void set(Object key, Object value) {
        values.put(key, value);
    }
}
