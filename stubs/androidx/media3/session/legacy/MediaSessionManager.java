// Stand-in for media3-session's legacy MediaSessionManager: who a remote controller is.
package androidx.media3.session.legacy;

public final class MediaSessionManager {
    private MediaSessionManager() {
    }

    public static final class RemoteUserInfo {
        public final String packageName;
        public final int pid;
        public final int uid;

        public RemoteUserInfo(String packageName, int pid, int uid) {
            this.packageName = packageName;
            this.pid = pid;
            this.uid = uid;
        }
    }
}
