// Stand-in for CameraX's renamed OptionsBundle: option values (and priorities) by option id;
// i makes an immutable copy.
package androidx.camera.core.impl;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public class p0_2 {
    protected final Map<String, Object> values;
    protected final Map<String, S_2> priorities;

    p0_2(Map<String, Object> values, Map<String, S_2> priorities) {
        this.values = values;
        this.priorities = priorities;
    }

    public static p0_2 i(p0_2 config) {
        return new p0_2(Collections.unmodifiableMap(new TreeMap<>(config.values)),
                Collections.unmodifiableMap(new TreeMap<>(config.priorities)));
    }

    public Object retrieveOption(String id) {
        return values.get(id);
    }

    public S_2 getOptionPriority(String id) {
        return priorities.get(id);
    }
}
