// Stand-in for androidx.sqlite's FrameworkSQLiteOpenHelper (renamed): a platform SQLiteOpenHelper
// for the named database, in the no-backup directory when asked, made on first use.
package androidx.sqlite.db.framework;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.io.File;
import sqlite.OpenHelper;
import support.DatabaseCallback;

public class i_2 implements OpenHelper {
    private final Context context;
    private final String name;
    private final DatabaseCallback callback;
    private final boolean useNoBackupDirectory;
    /**
     * Stored but never read, unlike androidx.sqlite, which may delete the database and retry
     * opening when this is true.
     */
    public final boolean allowDataLossOnRecovery;
    private SQLiteOpenHelper helper;

    public i_2(Context context, String name, DatabaseCallback callback, boolean useNoBackupDirectory, boolean allowDataLossOnRecovery) {
        this.context = context;
        this.name = name;
        this.callback = callback;
        this.useNoBackupDirectory = useNoBackupDirectory;
        this.allowDataLossOnRecovery = allowDataLossOnRecovery;
    }

    private synchronized SQLiteOpenHelper helper() {
        if (helper == null) {
            String path = useNoBackupDirectory ? new File(context.getNoBackupFilesDir(), name).getAbsolutePath() : name;
            helper = new SQLiteOpenHelper(context, path, null, callback.version) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    callback.onCreate(db);
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    callback.onUpgrade(db, oldVersion, newVersion);
                }
            };
        }
        return helper;
    }

    @Override
    public String getDatabaseName() {
        return name;
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return helper().getWritableDatabase();
    }

    @Override
    public synchronized void close() {
        if (helper != null) {
            helper.close();
        }
    }
}
