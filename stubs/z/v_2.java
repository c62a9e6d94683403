// Stand-in for CameraX's renamed CameraX: camera repository (g), executor (d), scheduler thread (f).
package z;

import android.os.HandlerThread;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

public final class v_2 {
    /** The cameras and their bookkeeping, cleared under a. */
    public static final class Registry {
        public final Object a = new Object();
        public final Map<String, Object> c = new HashMap<>();
        public final Map<String, Object> d = new HashMap<>();
        public final Set<Object> e = new HashSet<>();
        public final List<Object> f = new ArrayList<>();
        public int g;
    }

    /** The camera coordinator; e shuts it down. */
    public static final class Coordinator {
        public volatile boolean shutDown;

        public void e() {
            shutDown = true;
        }
    }

    public static final class Repository {
        public final Registry b = new Registry();
        public final Coordinator j = new Coordinator();
    }

    public final Repository g = new Repository();
    public final Executor d;
    public final HandlerThread f;

    public v_2(Executor executor, HandlerThread schedulerThread) {
        d = executor;
        f = schedulerThread;
    }
}
