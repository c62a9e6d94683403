// Stand-in for CameraX's DeferrableSurface: a guards closed c and use count b; e is the
// termination future, and the e method logs the global surface counts.
package androidx.camera.core.impl;

import android.util.Log;
import com.google.common.util.concurrent.ListenableFuture;
import java.util.concurrent.atomic.AtomicInteger;

public class DeferrableSurface {
    public static final AtomicInteger m = new AtomicInteger();
    public static final AtomicInteger n = new AtomicInteger();
    public final Object a = new Object();
    public int b;
    public boolean c;
    public final ListenableFuture<Object> e;

    public DeferrableSurface(ListenableFuture<Object> terminationFuture) {
        e = terminationFuture;
        n.incrementAndGet();
    }

    /** n counts every live surface, m those in use. */
    public void e(int total, int used, String message) {
        Log.d("DeferrableSurface", message + "[total_surfaces=" + total + ", used_surfaces=" + used + "](" + this + "}");
    }
}
