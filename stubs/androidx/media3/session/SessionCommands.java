// Stand-in for media3's SessionCommands: the custom actions a controller may send.
package androidx.media3.session;

import java.util.Collections;
import java.util.Set;

public final class SessionCommands {
    public static final SessionCommands EMPTY = new SessionCommands(Collections.emptySet());
    public final Set<String> customActions;

    public SessionCommands(Set<String> customActions) {
        this.customActions = customActions;
    }
}
