// Stand-in for Camera2's renamed CameraAccessExceptionCompat.
package t;

public class a_2 extends Exception {
    public a_2(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
