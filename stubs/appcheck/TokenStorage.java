// Stand-in for App Check's StorageHelper: the token preferences, opened on first use.
package appcheck;

import android.content.Context;
import android.content.SharedPreferences;
import providers.ValueProvider;

public class TokenStorage {
    public static final Log log = new Log("StorageHelper");
    public final ValueProvider preferences;

    public TokenStorage(Context context, String persistenceKey) {
        SharedPreferences[] opened = new SharedPreferences[1];
        preferences = () -> {
            synchronized (opened) {
                if (opened[0] == null) {
                    opened[0] = context.getSharedPreferences("com.google.firebase.appcheck.store." + persistenceKey, Context.MODE_PRIVATE);
                }
                return opened[0];
            }
        };
    }

    public static final class Log {
        public final Object tag;

        Log(Object tag) {
            this.tag = tag;
        }
    }
}
