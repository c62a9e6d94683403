// Stand-in for the Flutter embedding's FlutterRenderer: gives increasing texture ids backed by real
// SurfaceTextures; nothing is drawn.
package io.flutter.embedding.engine.renderer;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import io.flutter.view.TextureRegistry;
import java.util.HashMap;
import java.util.Map;

public class FlutterRenderer implements TextureRegistry {
    private long nextId = 0;
    /** Live textures by id; an entry leaves on release. */
    public final Map<Long, Object> textures = new HashMap<>();

    @Override
    public SurfaceTextureEntry createSurfaceTexture() {
        final long id = nextId++;
        final SurfaceTexture texture = new SurfaceTexture((int) id);
        SurfaceTextureEntry entry = new SurfaceTextureEntry() {
            @Override
            public long id() {
                return id;
            }

            @Override
            public SurfaceTexture surfaceTexture() {
                return texture;
            }

            @Override
            public void release() {
                textures.remove(id);
                texture.release();
            }
        };
        textures.put(id, entry);
        return entry;
    }

    @Override
    public SurfaceProducer createSurfaceProducer() {
        final SurfaceTextureEntry entry = createSurfaceTexture();
        return new SurfaceProducer() {
            private Surface surface;
            private Callback callback;

            @Override
            public long id() {
                return entry.id();
            }

            @Override
            public void setSize(int width, int height) {
                entry.surfaceTexture().setDefaultBufferSize(width, height);
            }

            @Override
            public Surface getSurface() {
                if (surface == null) {
                    surface = new Surface(entry.surfaceTexture());
                    if (callback != null) {
                        callback.onSurfaceAvailable();
                    }
                }
                return surface;
            }

            @Override
            public void setCallback(Callback callback) {
                this.callback = callback;
            }

            @Override
            public void release() {
                if (callback != null && surface != null) {
                    callback.onSurfaceCleanup();
                }
                entry.release();
            }
        };
    }
}
