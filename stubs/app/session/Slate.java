// Stand-in for a closeable session slate (renamed): retireAnchor closes and drops its anchor.
package app.session;

import app.channels.Resource;

public class Slate {
    public volatile boolean closed;
    public Resource anchor;

    public void retireAnchor() {
        Resource old = anchor;
        anchor = null;
        if (old != null) {
            old.close();
        }
    }
}
