// Stand-in for appcompat's MenuItemImpl.
package app.menu;

public class MenuItemModel {
    public final boolean enabled;
    public final MenuModel subMenu;

    public MenuItemModel(boolean enabled, MenuModel subMenu) {
        this.enabled = enabled;
        this.subMenu = subMenu;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean hasSubMenu() {
        return subMenu != null;
    }
}
