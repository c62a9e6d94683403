// Stand-in for Play services' RemoteCall: runs a call on a connected client and completes the task.
package app.remote;

public interface RemoteInvocation {
    void execute(Object client, Object resultSource) throws android.os.RemoteException;
}
