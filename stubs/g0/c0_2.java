// Stand-in for androidx.core's WindowInsetsControllerCompat implementations (renamed g0.c0_2): kind 1
// uses the platform insets controller (API 30+), kind 0 the decor view's system UI flags.
package g0;

import android.view.View;
import android.view.Window;
import A2.j_2;

public class c0_2 {
    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    protected final Window window;
    protected final j_2 keyboard;
    protected final int kind;

    public c0_2(Window window, j_2 keyboard, int kind) {
        this.window = window;
        this.keyboard = keyboard;
        this.kind = kind;
    }

    /** The system-bar behaviour (0 bars by touch, 1 by swipe, 2 transient by swipe). */
    public int a() {
        if (kind == 1) return window.getInsetsController().getSystemBarsBehavior();
        int flags = keyboard.view.getSystemUiVisibility();
        if ((flags & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0) return 2;
        return (flags & View.SYSTEM_UI_FLAG_IMMERSIVE) != 0 ? 1 : 0;
    }

    /** Sets the system-bar behaviour read by {@link #a()}. */
    public void e(int behavior) {
        if (kind == 1) {
            window.getInsetsController().setSystemBarsBehavior(behavior);
            return;
        }
        int flags = keyboard.view.getSystemUiVisibility() & ~IMMERSIVE_FLAGS;
        if (behavior == 1) flags |= View.SYSTEM_UI_FLAG_IMMERSIVE;
        if (behavior == 2) flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        keyboard.view.setSystemUiVisibility(flags);
    }
}
