// Stand-in for media3-session's ConnectionRequest: what a connecting controller sends.
package androidx.media3.session;

import android.os.Bundle;

public final class ConnectionRequest {
    public final String packageName;
    public final Bundle connectionHints;

    public ConnectionRequest(String packageName, Bundle connectionHints) {
        this.packageName = packageName;
        this.connectionHints = connectionHints;
    }
}
