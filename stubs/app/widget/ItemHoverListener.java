// Stand-in for appcompat's MenuItemHoverListener.
package app.widget;

import app.menu.MenuItemModel;
import app.menu.MenuModel;

public interface ItemHoverListener {
    void onItemEnter(MenuModel menu, MenuItemModel item);

    void onItemExit(MenuModel menu, MenuItemModel item);
}
