// Stand-in for SupportSQLiteOpenHelper.Configuration: the database name and its callback.
package sqlite;

import support.DatabaseCallback;

public final class OpenHelperConfig {
    public final String name;
    public final DatabaseCallback callback;

    public OpenHelperConfig(String name, DatabaseCallback callback) {
        this.name = name;
        this.callback = callback;
    }
}
