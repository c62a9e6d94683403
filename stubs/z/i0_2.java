// Stand-in for a renamed CameraX listener taking a t0_2 (c).
package z;

public interface i0_2 {
    void c(t0_2 value);
}
