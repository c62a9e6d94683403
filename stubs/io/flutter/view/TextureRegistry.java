// Stand-in for the Flutter embedding's TextureRegistry.
package io.flutter.view;

import android.graphics.SurfaceTexture;
import android.view.Surface;

/**
 * Declares only createSurfaceTexture for making textures, whereas Flutter's registry also offers
 * createSurfaceProducer and registerSurfaceTexture.
 */
public interface TextureRegistry {
    SurfaceTextureEntry createSurfaceTexture();

    interface SurfaceTextureEntry {
        long id();

        SurfaceTexture surfaceTexture();

        void release();
    }

    interface SurfaceProducer {
        long id();

        void setSize(int width, int height);

        Surface getSurface();

        void setCallback(Callback callback);

        void release();

        interface Callback {
        }
    }
}
