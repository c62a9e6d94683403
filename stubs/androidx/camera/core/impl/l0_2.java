// Stand-in for CameraX's renamed MutableOptionsBundle: k creates one, r inserts an option at
// OPTIONAL priority, n inserts it at the given priority.
package androidx.camera.core.impl;

import java.util.TreeMap;

public class l0_2 extends p0_2 {
    private l0_2() {
        super(new TreeMap<>(), new TreeMap<>());
    }

    public static l0_2 k() {
        return new l0_2();
    }

    public void r(String id, Object value) {
        n(id, S_2.OPTIONAL, value);
    }

    public void n(String id, S_2 priority, Object value) {
        values.put(id, value);
        priorities.put(id, priority);
    }
}
