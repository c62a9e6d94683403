// Stand-in for SurfaceRequest.TransformationInfo: how the camera frame is turned.
package imaging;

public final class TransformInfo {
    public final int rotationDegrees;

    public TransformInfo(int rotationDegrees) {
        this.rotationDegrees = rotationDegrees;
    }
}
