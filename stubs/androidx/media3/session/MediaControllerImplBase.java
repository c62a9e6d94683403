// Stand-in for media3-session's MediaControllerImplBase: the controller's state and listeners. Its
// renamed statics tell a listener of a change, or send one command to the session.
package androidx.media3.session;

import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.view.Surface;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.FlagSet;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;
import androidx.media3.common.util.ListenerSet;
import java.util.Collections;
import java.util.List;

public class MediaControllerImplBase {
    public interface RemoteSessionTask {
        void run(IMediaSession iSession, int seq) throws RemoteException;
    }

    public final MediaController instance;
    public final MediaControllerStub controllerStub;
    public final ListenerSet<Player.Listener> listeners;
    public Bundle sessionExtras = Bundle.EMPTY;
    public List<?> customLayout = Collections.emptyList();
    public SessionCommands sessionCommands = SessionCommands.EMPTY;
    public VideoSize videoSize = VideoSize.UNKNOWN;
    public Surface videoSurface;
    public int playbackState = Player.STATE_IDLE;
    public boolean playWhenReady;
    public boolean deviceMuted;
    public float volume = 1f;
    public long currentPositionMs;

    public MediaControllerImplBase(MediaController instance) {
        this.instance = instance;
        this.controllerStub = new MediaControllerStub(this);
        Looper looper = Looper.myLooper();
        this.listeners = new ListenerSet<>(looper != null ? looper : Looper.getMainLooper(), (l, flags) -> B0(this, l, flags));
    }

    // MediaController.Listener tasks.
    public static void e1(MediaControllerImplBase c, MediaController.Listener l) { l.onDisconnected(c.instance); }
    public static void w(MediaControllerImplBase c, MediaController.Listener l) { l.onExtrasChanged(c.instance, c.sessionExtras); }
    public static void J(MediaControllerImplBase c, MediaController.Listener l) { l.onCustomLayoutChanged(c.instance, c.customLayout); }
    public static void x0(MediaControllerImplBase c, MediaController.Listener l) { l.onAvailableSessionCommandsChanged(c.instance, c.sessionCommands); }

    // Player.Listener events.
    public static void B0(MediaControllerImplBase c, Player.Listener l, FlagSet flags) { l.onEvents(c.instance, new Player.Events(flags)); }
    public static void M0(MediaControllerImplBase c, Player.Listener l) { l.onRenderedFirstFrame(); }
    public static void I0(MediaControllerImplBase c, Player.Listener l) { l.onVideoSizeChanged(c.videoSize); }
    public static void o0(MediaControllerImplBase c, boolean value, Player.Listener l) { l.onShuffleModeEnabledChanged(value); }
    public static void e(MediaControllerImplBase c, boolean value, Player.Listener l) { l.onPlayWhenReadyChanged(value, Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST); }
    public static void S0(MediaControllerImplBase c, int value, Player.Listener l) { l.onPlaybackStateChanged(value); }
    public static void j1(MediaControllerImplBase c, int value, Player.Listener l) { l.onRepeatModeChanged(value); }
    public static void f(MediaControllerImplBase c, int value, Player.Listener l) { l.onPlaybackSuppressionReasonChanged(value); }
    public static void o(MediaControllerImplBase c, int value, Player.Listener l) { l.onDeviceVolumeChanged(value, c.deviceMuted); }
    public static void A0(MediaControllerImplBase c, int value, Player.Listener l) { l.onAudioSessionIdChanged(value); }
    public static void s(MediaControllerImplBase c, int reason, Player.Listener l) { l.onPlayWhenReadyChanged(c.playWhenReady, reason); }
    public static void t(int width, int height, Player.Listener l) { l.onSurfaceSizeChanged(width, height); }

    // Session tasks: one command to the session, from this controller, as request seq.
    public static void i(MediaControllerImplBase c, boolean value, IMediaSession s, int seq) throws RemoteException { s.setPlayWhenReady(c.controllerStub, seq, value); }
    public static void r0(MediaControllerImplBase c, boolean value, IMediaSession s, int seq) throws RemoteException { s.setShuffleModeEnabled(c.controllerStub, seq, value); }
    public static void h0(MediaControllerImplBase c, boolean value, IMediaSession s, int seq) throws RemoteException { s.setDeviceMuted(c.controllerStub, seq, value); }
    public static void y(MediaControllerImplBase c, IMediaSession s, int seq) throws RemoteException { s.play(c.controllerStub, seq); }
    public static void c(MediaControllerImplBase c, IMediaSession s, int seq) throws RemoteException { s.pause(c.controllerStub, seq); }
    public static void u0(MediaControllerImplBase c, IMediaSession s, int seq) throws RemoteException { s.prepare(c.controllerStub, seq); }
    public static void F0(MediaControllerImplBase c, IMediaSession s, int seq) throws RemoteException { s.stop(c.controllerStub, seq); }
    public static void a0(MediaControllerImplBase c, IMediaSession s, int seq) throws RemoteException { s.seekToDefaultPosition(c.controllerStub, seq); }
    public static void J0(MediaControllerImplBase c, IMediaSession s, int seq) throws RemoteException { s.seekToNext(c.controllerStub, seq); }
    public static void Q0(MediaControllerImplBase c, IMediaSession s, int seq) throws RemoteException { s.seekToPrevious(c.controllerStub, seq); }
    public static void A(MediaControllerImplBase c, IMediaSession s, int seq) throws RemoteException { s.seekToNextMediaItem(c.controllerStub, seq); }
    public static void f1(MediaControllerImplBase c, IMediaSession s, int seq) throws RemoteException { s.seekToPreviousMediaItem(c.controllerStub, seq); }
    public static void l1(MediaControllerImplBase c, IMediaSession s, int seq) throws RemoteException { s.seekBack(c.controllerStub, seq); }
    public static void w0(MediaControllerImplBase c, IMediaSession s, int seq) throws RemoteException { s.seekForward(c.controllerStub, seq); }
    public static void i1(MediaControllerImplBase c, IMediaSession s, int seq) throws RemoteException { s.increaseDeviceVolume(c.controllerStub, seq); }
    public static void n(MediaControllerImplBase c, IMediaSession s, int seq) throws RemoteException { s.clearMediaItems(c.controllerStub, seq); }
    public static void l(MediaControllerImplBase c, IMediaSession s, int seq) throws RemoteException { s.decreaseDeviceVolume(c.controllerStub, seq); }
    public static void n1(MediaControllerImplBase c, IMediaSession s, int seq) throws RemoteException { s.release(c.controllerStub, seq); }
    public static void z0(MediaControllerImplBase c, IMediaSession s, int seq) throws RemoteException { s.flushCommandQueue(c.controllerStub, seq); }
    public static void u(MediaControllerImplBase c, IMediaSession s, int seq) throws RemoteException { s.seekTo(c.controllerStub, seq, c.currentPositionMs); }
    public static void W0(MediaControllerImplBase c, IMediaSession s, int seq) throws RemoteException { s.setVolume(c.controllerStub, seq, c.volume); }
    public static void g(MediaControllerImplBase c, int value, IMediaSession s, int seq) throws RemoteException { s.setRepeatMode(c.controllerStub, seq, value); }
    public static void N0(MediaControllerImplBase c, int value, IMediaSession s, int seq) throws RemoteException { s.seekToDefaultPositionWithMediaItemIndex(c.controllerStub, seq, value); }
    public static void K0(MediaControllerImplBase c, int value, IMediaSession s, int seq) throws RemoteException { s.removeMediaItem(c.controllerStub, seq, value); }
    public static void b1(MediaControllerImplBase c, int value, IMediaSession s, int seq) throws RemoteException { s.setDeviceVolume(c.controllerStub, seq, value); }
    public static void Y(MediaControllerImplBase c, int value, IMediaSession s, int seq) throws RemoteException { s.increaseDeviceVolumeWithFlags(c.controllerStub, seq, value); }
    public static void t0(MediaControllerImplBase c, int value, IMediaSession s, int seq) throws RemoteException { s.decreaseDeviceVolumeWithFlags(c.controllerStub, seq, value); }
    public static void z(MediaControllerImplBase c, int first, int second, IMediaSession s, int seq) throws RemoteException { s.removeMediaItems(c.controllerStub, seq, first, second); }
    public static void y0(MediaControllerImplBase c, int first, int second, IMediaSession s, int seq) throws RemoteException { s.moveMediaItem(c.controllerStub, seq, first, second); }
    public static void m0(MediaControllerImplBase c, int first, int second, IMediaSession s, int seq) throws RemoteException { s.setDeviceVolumeWithFlags(c.controllerStub, seq, first, second); }

    /** Sets the session player's video surface. */
    public static void D0(MediaControllerImplBase c, Surface surface, IMediaSession s, int seq) throws RemoteException {
        // This stub stores the surface and calls the session with no player-command check and no
        // surface-size event, while media3's controller checks the command, clears its earlier
        // surfaces, stores the surface and then reports a surface size of 0 or unset to listeners.
        c.videoSurface = surface;
        s.setVideoSurface(c.controllerStub, seq, surface);
    }

    /** Clears the surface when it is the current one. */
    public static void d(MediaControllerImplBase c, Surface surface, IMediaSession s, int seq) throws RemoteException {
        // Unlike media3, clearing the matching surface here skips the player-command check and the
        // 0 by 0 surface-size event that follows it there.
        if (c.videoSurface == surface) {
            c.videoSurface = null;
            s.setVideoSurface(c.controllerStub, seq, null);
        }
    }

    public static void R0(MediaControllerImplBase c, MediaItem item, boolean resetPosition, IMediaSession s, int seq) throws RemoteException { s.setMediaItemWithResetPosition(c.controllerStub, seq, item, resetPosition); }
    public static void R(MediaControllerImplBase c, AudioAttributes attributes, boolean handleAudioFocus, IMediaSession s, int seq) throws RemoteException { s.setAudioAttributes(c.controllerStub, seq, attributes, handleAudioFocus); }
    public static void n0(MediaControllerImplBase c, List<MediaItem> items, boolean resetPosition, IMediaSession s, int seq) throws RemoteException { s.setMediaItemsWithResetPosition(c.controllerStub, seq, items, resetPosition); }
}
