// Stand-in for CameraX's OpenGlRenderer: init takes a renderer config once.
package render;

import camera.RendererConfig;

public final class GlRenderer {
    public RendererConfig config;

    public void init(RendererConfig config) {
        if (this.config != null) {
            throw new IllegalStateException("OpenGlRenderer is already initialized.");
        }
        this.config = config;
    }
}
