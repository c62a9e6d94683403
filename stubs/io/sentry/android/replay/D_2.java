// Stand-in for Sentry replay's renamed ScreenshotRecorderConfig: recording size, frame rate, bit rate.
package io.sentry.android.replay;

public final class D_2 {
    public final int recordingWidth;
    public final int recordingHeight;
    public final int frameRate;
    public final int bitRate;

    public D_2(int recordingWidth, int recordingHeight, int frameRate, int bitRate) {
        this.recordingWidth = recordingWidth;
        this.recordingHeight = recordingHeight;
        this.frameRate = frameRate;
        this.bitRate = bitRate;
    }
}
