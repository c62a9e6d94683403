// Stand-in for emoji2's EmojiCompat: one instance, its load state, the callbacks waiting for the
// load, and the texts it processed.
package app.emojisupport;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class EmojiRegistry {
    public static final int LOAD_STATE_LOADING = 0;
    public static final int LOAD_STATE_SUCCEEDED = 1;
    private static final EmojiRegistry INSTANCE = new EmojiRegistry();

    public final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    public final Set<Object> callbacks = new HashSet<>();
    public final List<String> processed = new ArrayList<>();
    public volatile int loadState = LOAD_STATE_LOADING;

    public static EmojiRegistry get() {
        return INSTANCE;
    }

    public int getLoadState() {
        return loadState;
    }

    public void process(CharSequence text) {
        processed.add(String.valueOf(text));
    }
}
