// Stand-in for CameraX's TagBundle (renamed); b is the empty bundle.
package androidx.camera.core.impl;

import java.util.Collections;
import java.util.Map;

public final class O0_2 {
    public static final O0_2 b = new O0_2(Collections.emptyMap());
    public final Map<String, Object> tags;

    public O0_2(Map<String, Object> tags) {
        this.tags = tags;
    }
}
