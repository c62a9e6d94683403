// Stand-in for appcompat's CascadingMenuInfo: a shown menu.
package app.menu;

public final class ShownMenu {
    public final MenuModel menu;

    public ShownMenu(MenuModel menu) {
        this.menu = menu;
    }
}
