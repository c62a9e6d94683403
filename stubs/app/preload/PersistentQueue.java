// Stand-in for Firebase's SharedPreferencesQueue (renamed): elements saved under itemReference
// with separator; loader reads them back on executor.
package app.preload;

import app.tasks2.TaskImpl;
import java.util.concurrent.Executor;

public class PersistentQueue {
    public Object elements;
    public Object sharedPrefs;
    public Object itemReference;
    public Object separator;
    public Loader loader;
    public Executor executor;

    public interface Loader {
        TaskImpl load();
    }
}
