// Stand-in for androidx.core's Consumer of SurfaceOutput events.
package functional;

import imaging.SurfaceOutputEvent;

public interface EventConsumer {
    void accept(SurfaceOutputEvent event);
}
