// Stand-in for Cronet's CronetEngine; a provider would supply the engine, and none is installed here.
package org.chromium.net;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public abstract class CronetEngine {
    public abstract URLConnection openConnection(URL url) throws IOException;

    public abstract void shutdown();
}
