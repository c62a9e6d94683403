// Stand-in for Sentry's renamed SentryFrameMetricsCollector: the Choreographer it reads (Z).
package io.sentry.android.core.internal.util;

import android.view.Choreographer;

public class m_2 {
    public Choreographer Z;
}
