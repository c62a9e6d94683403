// Stand-in for media3-session's IMediaSession binder interface: a controller's commands to a session.
package androidx.media3.session;

import android.os.RemoteException;
import android.view.Surface;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.MediaItem;
import java.util.List;

public interface IMediaSession {
    void setPlayWhenReady(IMediaController caller, int seq, boolean playWhenReady) throws RemoteException;

    void setShuffleModeEnabled(IMediaController caller, int seq, boolean shuffleModeEnabled) throws RemoteException;

    void setDeviceMuted(IMediaController caller, int seq, boolean muted) throws RemoteException;

    void play(IMediaController caller, int seq) throws RemoteException;

    void pause(IMediaController caller, int seq) throws RemoteException;

    void prepare(IMediaController caller, int seq) throws RemoteException;

    void stop(IMediaController caller, int seq) throws RemoteException;

    void release(IMediaController caller, int seq) throws RemoteException;

    void flushCommandQueue(IMediaController caller, int seq) throws RemoteException;

    void seekToDefaultPosition(IMediaController caller, int seq) throws RemoteException;

    void seekToNext(IMediaController caller, int seq) throws RemoteException;

    void seekToPrevious(IMediaController caller, int seq) throws RemoteException;

    void seekToNextMediaItem(IMediaController caller, int seq) throws RemoteException;

    void seekToPreviousMediaItem(IMediaController caller, int seq) throws RemoteException;

    void seekBack(IMediaController caller, int seq) throws RemoteException;

    void seekForward(IMediaController caller, int seq) throws RemoteException;

    void increaseDeviceVolume(IMediaController caller, int seq) throws RemoteException;

    void decreaseDeviceVolume(IMediaController caller, int seq) throws RemoteException;

    void clearMediaItems(IMediaController caller, int seq) throws RemoteException;

    void seekTo(IMediaController caller, int seq, long positionMs) throws RemoteException;

    void setVolume(IMediaController caller, int seq, float volume) throws RemoteException;

    void setRepeatMode(IMediaController caller, int seq, int repeatMode) throws RemoteException;

    void seekToDefaultPositionWithMediaItemIndex(IMediaController caller, int seq, int mediaItemIndex) throws RemoteException;

    void removeMediaItem(IMediaController caller, int seq, int index) throws RemoteException;

    void setDeviceVolume(IMediaController caller, int seq, int volume) throws RemoteException;

    void increaseDeviceVolumeWithFlags(IMediaController caller, int seq, int flags) throws RemoteException;

    void decreaseDeviceVolumeWithFlags(IMediaController caller, int seq, int flags) throws RemoteException;

    void removeMediaItems(IMediaController caller, int seq, int fromIndex, int toIndex) throws RemoteException;

    void moveMediaItem(IMediaController caller, int seq, int currentIndex, int newIndex) throws RemoteException;

    void setDeviceVolumeWithFlags(IMediaController caller, int seq, int volume, int flags) throws RemoteException;

    void setVideoSurface(IMediaController caller, int seq, Surface surface) throws RemoteException;

    /**
     * Takes the item object here; media3's binder interface carries it as a Bundle.
     */
    void setMediaItemWithResetPosition(IMediaController caller, int seq, MediaItem mediaItem, boolean resetPosition) throws RemoteException;

    /**
     * Takes a plain list here; media3's binder interface carries the items through an IBinder.
     */
    void setMediaItemsWithResetPosition(IMediaController caller, int seq, List<MediaItem> mediaItems, boolean resetPosition) throws RemoteException;

    /**
     * Takes the attributes object here; media3's binder interface carries them as a Bundle.
     */
    void setAudioAttributes(IMediaController caller, int seq, AudioAttributes audioAttributes, boolean handleAudioFocus) throws RemoteException;
}
