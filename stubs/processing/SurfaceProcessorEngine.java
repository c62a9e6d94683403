// Stand-in for CameraX's DefaultSurfaceProcessor: a GL thread with its renderer, the input
// surfaces it made and the output surfaces it draws to.
package processing;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;
import java.util.LinkedHashMap;
import java.util.concurrent.Executor;

public class SurfaceProcessorEngine implements SurfaceTexture.OnFrameAvailableListener {
    public final Handler glHandler;
    public final Executor glExecutor;
    public final GlRenderer renderer = new GlRenderer();
    public final LinkedHashMap<OutputSurface, Surface> outputSurfaces = new LinkedHashMap<>();
    public int inputSurfaceCount;
    public int framesAvailable;

    public SurfaceProcessorEngine() {
        HandlerThread thread = new HandlerThread("GL Thread");
        thread.start();
        glHandler = new Handler(thread.getLooper());
        glExecutor = glHandler::post;
        glHandler.post(renderer::init);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        framesAvailable++;
    }
}
