// Stand-in for Sentry replay's recorded frame: the screenshot file and its timestamp.
package io.sentry.android.replay;

import java.io.File;

public final class m_2 {
    public final File a;
    public final long b;

    public m_2(File a, long b) {
        this.a = a;
        this.b = b;
    }
}
