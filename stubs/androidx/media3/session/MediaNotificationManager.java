// Stand-in for media3-session's MediaNotificationManager: the sessions' notifications, shown on the
// main thread, and the buttons they carry.
package androidx.media3.session;

import android.os.Handler;
import android.os.Looper;
import com.google.common.collect.b0;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaNotificationManager {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final List<MediaSession> sessions = new ArrayList<>();
    public final Map<MediaSession, MediaNotification> notifications = new HashMap<>();
    public final Map<MediaSession, List<Object>> buttons = new HashMap<>();
    /** Counts notification requests; a built notification is shown only if it answers the latest. */
    public int totalNotificationCount;
    public boolean startInForeground;

    /** Runs the runnable on the main thread. */
    public static void b(MediaNotificationManager manager, Runnable runnable) {
        manager.mainHandler.post(runnable);
    }

    /** Shows the session's notification, in the foreground when asked. */
    public static void c(MediaNotificationManager manager, MediaSession session, MediaNotification notification, boolean startInForeground) {
        manager.notifications.put(session, notification);
        manager.startInForeground = startInForeground;
    }

    /** A built notification: shown only if no newer one was requested meanwhile. */
    public static void a(MediaNotificationManager manager, int notificationSequence, MediaSession session, MediaNotification notification) {
        if (notificationSequence == manager.totalNotificationCount) {
            c(manager, session, notification, manager.startInForeground);
        }
    }

    /** The session's buttons changed: kept, and a new notification requested. */
    public static void f(MediaNotificationManager manager, MediaSession session, b0 customLayout, Q_2 mediaButtonPreferences, boolean startInForeground) {
        List<Object> all = new ArrayList<>(customLayout);
        all.addAll(mediaButtonPreferences);
        manager.buttons.put(session, all);
        manager.startInForeground = startInForeground;
        manager.totalNotificationCount++;
    }
}
