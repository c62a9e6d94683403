// Stand-in for WorkManager's WorkManagerImpl: the process-wide work database, constraint trackers
// and task executor.
package androidx.work.impl;

import android.content.Context;
import androidx.work.impl.model.WorkSpec;
import java.util.concurrent.ConcurrentHashMap;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

public class WorkManagerImpl {
    private static WorkManagerImpl instance;
    public final Database workDatabase = new Database();
    public final Trackers trackers = new Trackers();
    public final TaskExecutor workTaskExecutor = new TaskExecutor();

    /**
     * Ignores context and makes an empty instance; WorkManager's throws IllegalStateException when
     * not initialized.
     */
    public static synchronized WorkManagerImpl getInstance(Context context) {
        if (instance == null) {
            instance = new WorkManagerImpl();
        }
        return instance;
    }

    public static final class Database {
        private final WorkSpecDao dao = new WorkSpecDao();

        public WorkSpecDao workSpecDao() {
            return dao;
        }
    }

    public static final class WorkSpecDao {
        public final ConcurrentHashMap<String, WorkSpec> specs = new ConcurrentHashMap<>();

        public WorkSpec getWorkSpec(String id) {
            return specs.get(id);
        }
    }

    /** The device state constraints are checked against. */
    public static final class Trackers {
        public volatile boolean networkConnected = true;
    }

    public static final class TaskExecutor {
        /**
         * Unconfined here; WorkManager's dispatcher runs on its serial task executor.
         */
        public final CoroutineDispatcher taskCoroutineDispatcher = Dispatchers.getUnconfined();
    }
}
