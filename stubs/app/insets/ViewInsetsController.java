// Stand-in for WindowInsetsControllerCompat's API 30+ implementation over a view.
package app.insets;

import android.view.View;

public class ViewInsetsController {
    public final int kind;
    public View hostView;

    public ViewInsetsController(int kind, View view) {
        this.kind = kind;
    }
}
