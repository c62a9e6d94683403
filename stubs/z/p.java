// Stand-in for CameraX's renamed CameraIdentifier: the camera ids (a) and a compat id (b).
package z;

import java.util.List;

public final class p {
    public final List<String> a;
    public final Object b;

    public p(List<String> ids, Object compatId) {
        a = ids;
        b = compatId;
    }

    @Override
    public String toString() {
        return "CameraIdentifier" + a;
    }
}
