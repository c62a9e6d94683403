// Stand-in for camera2's CaptureSessionRepository: sessions being closed, in order of closing.
package app.capture;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class SessionRegistry {
    public final Object lock = new Object();
    public final LinkedHashSet<SessionImpl> closingSessions = new LinkedHashSet<>();

    public ArrayList<SessionImpl> getSessions() {
        synchronized (lock) {
            return new ArrayList<>(closingSessions);
        }
    }
}
