package app.settings

/** The camera settings a capture can ask for. */
enum class CameraSetting { DYNAMIC_RANGE, FPS_RANGE, VIDEO_STABILIZATION, IMAGE_FORMAT }
