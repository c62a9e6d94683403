// Stand-in for a channel whose active flow is disposed on close (renamed).
package app.channels;

public class Channel {
    public volatile boolean closing;
    public Resource activeFlow;

    public void disposeActiveFlow() {
        Resource flow = activeFlow;
        activeFlow = null;
        if (flow != null) {
            flow.close();
        }
    }
}
