// Stand-in for CameraX's renamed Config.OptionPriority.
package androidx.camera.core.impl;

public enum S_2 {
    ALWAYS_OVERRIDE, HIGH_PRIORITY_REQUIRED, REQUIRED, OPTIONAL
}
