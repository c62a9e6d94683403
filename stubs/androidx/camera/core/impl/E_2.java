// Stand-in for a CameraX camera-state observer (renamed): a is the state it last saw.
package androidx.camera.core.impl;

import androidx.lifecycle.H_2;

public class E_2 implements H_2 {
    public volatile Object a;

    @Override
    public void onChanged(Object value) {
        a = value;
    }
}
