// Stand-in for CameraX's SurfaceOutputImpl: closeCompleter finishes its close future.
package processing;

import concurrent.FutureCompleter;

public class SurfaceOutputEntry {
    public FutureCompleter closeCompleter;
}
