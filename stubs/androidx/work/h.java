// Stand-in for WorkManager's Data (renamed): key-value input; b is the empty instance.
package androidx.work;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class h {
    public static final h b = new h(new HashMap<>());
    public final Map<String, Object> values;

    public h(Map<String, Object> values) {
        this.values = Collections.unmodifiableMap(new HashMap<>(values));
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : null;
    }
}
