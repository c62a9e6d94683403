// Stand-in for Firebase App Check's DefaultFirebaseAppCheck: the cached token, its store, its
// refresh manager and listeners.
package tokencheck;

import android.content.SharedPreferences;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import tokenapi.AppToken;
import tokenapi.TokenListener;

public class TokenController {
    public final Executor backgroundExecutor;
    public final SharedPreferences storage;
    public final RefreshManager refreshManager;
    public final List<TokenListener> tokenListeners = new ArrayList<>();
    public final List<Object> resultListeners = new ArrayList<>();
    public volatile AppToken cachedToken;

    public TokenController(Executor backgroundExecutor, SharedPreferences storage, RefreshManager refreshManager) {
        this.backgroundExecutor = backgroundExecutor;
        this.storage = storage;
        this.refreshManager = refreshManager;
    }

    /** Stand-in for TokenRefreshManager: when the next refresh is due; it schedules only with auto-refresh on. */
    public static class RefreshManager {
        public final RefreshScheduler scheduler;
        public volatile long nextRefreshMillis = -1L;
        public volatile boolean autoRefreshEnabled;

        public RefreshManager(RefreshScheduler scheduler, boolean autoRefreshEnabled) {
            this.scheduler = scheduler;
            this.autoRefreshEnabled = autoRefreshEnabled;
        }

        public boolean canSchedule() {
            return autoRefreshEnabled;
        }
    }
}
