// Stand-in for WindowInsetsControllerCompat's pre-API 30 implementation over a view.
package app.compat;

import android.view.View;

public class LegacyInsetsController {
    public final int kind;
    public final View view;

    public LegacyInsetsController(int kind, View view) {
        this.kind = kind;
        this.view = view;
    }
}
