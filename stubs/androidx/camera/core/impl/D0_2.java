// Stand-in for CameraX's renamed SessionConfig.
package androidx.camera.core.impl;

public class D0_2 {}
