// Stand-in for the capture callback attached to the AF trigger request.
package camera2;

public final class FocusCaptureCallback {
}
