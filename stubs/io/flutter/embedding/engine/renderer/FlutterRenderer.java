// Stand-in for the Flutter embedding's FlutterRenderer: gives increasing texture ids backed by real
// SurfaceTextures; nothing is drawn.
package io.flutter.embedding.engine.renderer;

import android.graphics.SurfaceTexture;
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
}
