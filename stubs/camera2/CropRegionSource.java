// Stand-in for Camera2's zoom implementation as a source of the current sensor crop region.
package camera2;

import android.graphics.Rect;

public interface CropRegionSource {
    Rect getCropRegion();
}
