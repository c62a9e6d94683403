// Stand-in for a CameraX capture result handed to a capture callback.
package camera;

public final class CaptureOutcome {
}
