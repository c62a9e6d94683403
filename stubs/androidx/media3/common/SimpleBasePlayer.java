// Stand-in for media3's SimpleBasePlayer: a player holding its own state; s is its listeners'
// iteration-finished lambda, handing each listener the events sent.
package androidx.media3.common;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleBasePlayer implements Player {
    public final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;

    /** Operations started and not yet finished. */
    public final java.util.Set<Object> pendingOperations = new java.util.HashSet<>();

    /** An operation finished; once none is pending, listeners are told the state again. */
    public static void p(SimpleBasePlayer player, Object operation) {
        player.pendingOperations.remove(operation);
        if (player.pendingOperations.isEmpty()) {
            FlagSet none = new FlagSet.Builder().build();
            for (Listener listener : player.listeners) {
                listener.onEvents(player, new Player.Events(none));
            }
        }
    }

    public static void s(SimpleBasePlayer player, Player.Listener listener, FlagSet flags) {
        listener.onEvents(player, new Player.Events(flags));
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    @Override
    public void release() {
        playbackState = STATE_IDLE;
        listeners.clear();
    }
}
