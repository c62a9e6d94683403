// Stand-in for androidx.core's SoftwareKeyboardControllerCompat (renamed A2.j_2): wraps the view it serves.
package A2;

import android.view.View;

public class j_2 {
    public final View view;

    public j_2(View view) {
        this.view = view;
    }
}
