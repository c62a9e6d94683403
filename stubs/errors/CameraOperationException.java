// Stand-in for CameraX's CameraControl.OperationCanceledException family: a message and a reason code.
package errors;

public class CameraOperationException extends Exception {
    public final int code;

    public CameraOperationException(String message, int code) {
        super(message);
        this.code = code;
    }
}
