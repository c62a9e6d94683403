// Stand-in for CameraX's SettableSurface: completer finishes the future its surface comes through.
package processing;

import concurrent.FutureCompleter;

public class SettableSurfaceHolder {
    public FutureCompleter completer;
}
