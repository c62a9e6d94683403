// Stand-in for Sentry replay's renamed ScreenshotRecorder: the snapshot bitmap (Y), the lazily built
// prescale matrix (a0), the callback (U) and the recording flags (d0, b0).
package io.sentry.android.replay;

import android.graphics.Bitmap;
import io.sentry.SentryOptions;
import io.sentry.android.replay.util.MainLooperHandler;
import java.util.concurrent.atomic.AtomicBoolean;

public class C_2 {
    public Bitmap Y;
    public Object a0;
    public ScreenshotRecorderCallback U;
    public final AtomicBoolean d0 = new AtomicBoolean();
    public final AtomicBoolean b0 = new AtomicBoolean();
    public final MainLooperHandler S = new MainLooperHandler();
    public SentryOptions c;
}
