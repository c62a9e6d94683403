// Stand-in for CameraX's CaptureNode.
package capture;

public class CaptureNodeHost {
}
