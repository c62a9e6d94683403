// Stand-in for a write-back store (renamed): flush saves an entry's current value.
package app.store;

import java.util.HashMap;

public class Store {
    public final Object lock = new Object();
    public final HashMap<Key, Entry> entries = new HashMap<>();

    public void flush(Entry entry) {
        entry.saved = entry.value;
    }
}
