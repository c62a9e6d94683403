// Stand-in for Sentry replay's MainLooperHandler: a the main-looper handler.
package io.sentry.android.replay.util;

import android.os.Handler;
import android.os.Looper;

public final class MainLooperHandler {
    public final Handler a = new Handler(Looper.getMainLooper());
}
