// Stand-in for appcompat's MenuBuilder: open until closed; an item action opens the item's submenu.
package app.menu;

public class MenuModel {
    public boolean open = true;

    public void close(boolean allMenus) {
        open = false;
    }

    public boolean performItemAction(MenuItemModel item, int flags) {
        if (!item.isEnabled() || !item.hasSubMenu()) {
            return false;
        }
        item.subMenu.open = true;
        return true;
    }
}
