// Stand-in for CameraX's renamed MetadataImageReader, here a reader wrapper like E.i_2.
package z;

import androidx.camera.core.impl.g0_2;

public class f0_2 extends E.i_2 {
    public f0_2(g0_2 reader) {
        super(reader);
    }
}
