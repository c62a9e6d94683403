// Stand-in for Camera2CameraImpl's internal state (renamed).
package app.camera;

public enum CameraState { PENDING_OPEN, OPENING_WITH_ERROR, OPENED }
