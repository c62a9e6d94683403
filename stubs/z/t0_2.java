// Stand-in for a renamed CameraX value handed to an i0_2.
package z;

public class t0_2 {}
