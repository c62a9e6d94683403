// Stand-in for appcompat's cascading-menu hover runnable (kind 3): closes the menu shown after the
// hovered one, then opens the hovered item's submenu.
package app.runnables;

import app.menu.MenuItemModel;
import app.menu.MenuModel;
import app.menu.ShownMenu;

public final class TaskRunnable implements Runnable {
    private final Object owner;
    private final ShownMenu next;
    private final MenuItemModel item;
    private final MenuModel menu;
    private final int kind;

    public TaskRunnable(Object owner, ShownMenu next, MenuItemModel item, MenuModel menu, int kind) {
        this.owner = owner;
        this.next = next;
        this.item = item;
        this.menu = menu;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (next != null) {
            next.menu.close(false);
        }
        if (item.isEnabled() && item.hasSubMenu()) {
            menu.performItemAction(item, 4);
        }
    }
}
