// Stand-in for media3-session's IMediaController binder interface: the session's calls on a controller.
package androidx.media3.session;

import android.os.RemoteException;

public interface IMediaController {
    void onConnected(int seq, MediaSession.ConnectionResult result) throws RemoteException;

    void onDisconnected(int seq) throws RemoteException;
}
