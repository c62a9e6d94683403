// Stand-in for androidx.core's WindowInsetsControllerCompat API 35 implementation (renamed g0.e0_2).
package g0;

import android.view.Window;
import A2.j_2;

public class e0_2 extends c0_2 {
    public e0_2(Window window, j_2 keyboard, int kind) {
        super(window, keyboard, kind);
    }
}
