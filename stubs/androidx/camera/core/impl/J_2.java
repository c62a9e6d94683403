// Stand-in for CameraX's CameraRepository (renamed): a guards the cameras c; d is the deinit
// future, e its completer.
package androidx.camera.core.impl;

import concurrent.FutureCompleter;
import java.util.HashSet;
import java.util.Set;

public class J_2 {
    public final Object a = new Object();
    public final Set<Object> c = new HashSet<>();
    public Object d;
    public FutureCompleter e;
}
