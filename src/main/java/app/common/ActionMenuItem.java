/*
 * Holds one toolbar entry's icon and title resources, its click listener and two display flags.
 * Each setter returns the same object, so a caller can chain them while building the item.
 */
package app.common;

import android.view.MenuItem;

/**
 * A toolbar item an activity offers through addMenuItems.
 */
public class ActionMenuItem {
    final int iconRes;
    final int titleRes;
    MenuItem.OnMenuItemClickListener listener;
    boolean showAsAction;
    /**
     * Starts true, so an item shows unless setVisible(false) is called.
     */
    boolean visible = true;

    public ActionMenuItem(int iconRes, int titleRes) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
    }

    public ActionMenuItem setOnMenuItemClickListener(MenuItem.OnMenuItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public ActionMenuItem setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public ActionMenuItem setShowAsAction(boolean showAsAction) {
        this.showAsAction = showAsAction;
        return this;
    }
}
