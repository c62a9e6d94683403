// Stand-in for appcompat's CascadingMenuPopup: the menus shown, outermost first, and the handler
// that runs delayed hover reactions.
package app.menu;

import android.os.Handler;
import java.util.ArrayList;
import java.util.List;

public class CascadingPopup {
    public final Handler handler;
    public final List<ShownMenu> shownMenus = new ArrayList<>();

    public CascadingPopup(Handler handler) {
        this.handler = handler;
    }
}
