// Stand-in for media3's Player: the calls made through the Player type, its listener, commands and events.
package androidx.media3.common;

import java.util.Collections;
import java.util.TreeSet;

public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    int PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST = 1;

    int COMMAND_PLAY_PAUSE = 1;
    int COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM = 5;
    int COMMAND_SEEK_BACK = 11;
    int COMMAND_SEEK_FORWARD = 12;
    int COMMAND_SET_SPEED_AND_PITCH = 13;
    /** The highest command id; commands run from 1 to it. */
    int COMMAND_SET_AUDIO_ATTRIBUTES = 35;

    void addListener(Listener listener);

    void removeListener(Listener listener);

    int getPlaybackState();

    /**
     * Ignores playback suppression here; media3 players report playing only when playWhenReady is
     * set, the state is ready and no suppression reason applies.
     */
    default boolean isPlaying() {
        return getPlayWhenReady() && getPlaybackState() == STATE_READY;
    }

    boolean getPlayWhenReady();

    void setPlayWhenReady(boolean playWhenReady);

    default void play() {
        setPlayWhenReady(true);
    }

    default void pause() {
        setPlayWhenReady(false);
    }

    void release();

    interface Listener {
        default void onEvents(Player player, Events events) {
        }

        default void onPlaybackStateChanged(int playbackState) {
        }

        default void onIsPlayingChanged(boolean isPlaying) {
        }

        default void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        }

        default void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        }

        default void onRepeatModeChanged(int repeatMode) {
        }

        default void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }

        default void onPlayerError(PlaybackException error) {
        }

        default void onTracksChanged(Tracks tracks) {
        }

        default void onVideoSizeChanged(VideoSize videoSize) {
        }

        default void onSurfaceSizeChanged(int width, int height) {
        }

        default void onRenderedFirstFrame() {
        }

        default void onAudioSessionIdChanged(int audioSessionId) {
        }

        default void onDeviceVolumeChanged(int volume, boolean muted) {
        }
    }

    final class Events {
        private final FlagSet flags;

        public Events(FlagSet flags) {
            this.flags = flags;
        }

        public boolean contains(int event) {
            return flags.contains(event);
        }
    }

    final class Commands {
        public static final Commands EMPTY = new Builder().build();
        private final TreeSet<Integer> commands;

        private Commands(TreeSet<Integer> commands) {
            this.commands = commands;
        }

        public boolean contains(int command) {
            return commands.contains(command);
        }

        public Builder buildUpon() {
            Builder b = new Builder();
            b.commands.addAll(commands);
            return b;
        }

        public static final class Builder {
            private final TreeSet<Integer> commands = new TreeSet<>();

            public Builder add(int command) {
                commands.add(command);
                return this;
            }

            public Builder addAllCommands() {
                for (int c = COMMAND_PLAY_PAUSE; c <= COMMAND_SET_AUDIO_ATTRIBUTES; c++) {
                    commands.add(c);
                }
                return this;
            }

            public Builder removeAll(int... remove) {
                for (int c : remove) {
                    commands.remove(c);
                }
                return this;
            }

            /**
             * Can be built more than once here; media3's Commands.Builder, like FlagSet's, allows
             * a single build.
             */
            public Commands build() {
                return new Commands(new TreeSet<>(commands));
            }
        }
    }
}
