// Stand-in for CameraX's renamed SessionConfig.SessionError.
package androidx.camera.core.impl;

public enum A0_2 { SESSION_ERROR_SURFACE_NEEDS_RESET, SESSION_ERROR_UNKNOWN }
