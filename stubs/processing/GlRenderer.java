// Stand-in for CameraX's OpenGlRenderer: texture names made on the GL thread and the output
// surfaces it draws to.
package processing;

import android.view.Surface;
import java.util.ArrayList;
import java.util.List;

public class GlRenderer {
    public volatile boolean initialized;
    public volatile Thread glThread;
    public int textureId;
    public int primaryTextureId;
    public int secondaryTextureId;
    public Object inputTransform;
    public final List<Surface> outputs = new ArrayList<>();

    void init() {
        glThread = Thread.currentThread();
        textureId = primaryTextureId = 1;
        secondaryTextureId = 2;
        initialized = true;
    }

    public void registerOutputSurface(Surface surface) {
        outputs.add(surface);
    }

    public void unregisterOutputSurface(Surface surface) {
        outputs.remove(surface);
    }
}
