// Stand-in for Sentry replay's ScreenshotRecorderCallback (renamed B: a screenshot was recorded).
package io.sentry.android.replay;

import android.graphics.Bitmap;

public interface ScreenshotRecorderCallback {
    void B(Bitmap bitmap);
}
