// Stand-in for CameraX's renderer settings (dynamic range and shader overrides) handed to init.
package camera;

public final class RendererConfig {
}
