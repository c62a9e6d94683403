// Stand-in for CameraX's renamed CaptureConfig.Builder: template (a), the repeating-surface flag (c),
// implementation options (c), camera capture callbacks (b); d builds the request.
package androidx.camera.core.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import options.CameraOptions;

public class P_2 {
    public int a = -1;
    public boolean c;
    private final List<CameraOptions> options = new ArrayList<>();
    private final List<Object> callbacks = new ArrayList<>();

    public P_2() {
    }

    public void c(CameraOptions config) {
        options.add(config);
    }

    public void b(Object callback) {
        callbacks.add(callback);
    }

    /** Releases what the builder holds (its options and callbacks). */
    public void f() {
        options.clear();
        callbacks.clear();
    }

    public Request d() {
        return new Request(a, c, options, callbacks);
    }

    public static final class Request {
        public final int template;
        public final boolean useRepeatingSurface;
        public final List<CameraOptions> options;
        public final List<Object> callbacks;

        Request(int template, boolean useRepeatingSurface, List<CameraOptions> options, List<Object> callbacks) {
            this.template = template;
            this.useRepeatingSurface = useRepeatingSurface;
            this.options = Collections.unmodifiableList(new ArrayList<>(options));
            this.callbacks = Collections.unmodifiableList(new ArrayList<>(callbacks));
        }
    }
}
