/*
 * Wires a toolbar from the layout as the support action bar and builds the options menu from
 * ActionMenuItem descriptions that subclasses supply. On each resume it repaints itself through
 * the shared ThemeManager. Menu items are held in menuItems, and a selected item is routed back to
 * its listener by matching the menu id, which is the item's title resource. Subclasses override
 * the hook methods to add items, choose whether items are reused, and react to theme switches.
 */
package app.common;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.ui.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity whose layout holds a toolbar (R.id.toolbar), used as its action bar, with the items
 * that addMenuItems gives, painted in the current theme.
 */
public class BaseActivity extends com.pelvorix.android.pop.esclasses.BaseActivity {

    private Toolbar toolbar;
    private Integer themeStamp;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Runs after the layout is inflated, since the toolbar is looked up in it; layouts set
        // through another setContentView overload skip this wiring.
        setupActionBar();
    }

    protected ActionBar setupActionBar() {
        toolbar = findViewById(R.id.toolbar);
        // A layout without R.id.toolbar leaves toolbar null, and the method then returns whatever
        // support action bar already exists, which may be null.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        return getSupportActionBar();
    }

    protected void addMenuItems(List<ActionMenuItem> items) {
    }

    /** Whether the activity's items can be selected; an activity without a selection says no. */
    protected boolean isSelectionEnabled() {
        return true;
    }

    /** True when the items are made once and only their visibility changes afterwards. */
    protected boolean isActionMenuEnabled() {
        return false;
    }

    /** Whether the page draws under a transparent status bar. */
    protected boolean isTransparentStatusBar() {
        return false;
    }

    /** Whether the layout holds the toolbar. */
    protected boolean hasToolbar() {
        return true;
    }

    public ThemeManager getThemeManager() {
        return ThemeManager.getInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyTheme();
    }

    /** Paints the activity in the current theme unless it already is. */
    protected void applyTheme() {
        int stamp = getThemeManager().getStamp();
        // themeStamp is null until the first paint, so the first resume always applies the theme.
        // Later resumes repaint only when the manager's stamp moved: stamp 3 at the first resume,
        // then 3 again is skipped, and 4 applies the theme and calls onThemeChanged.
        if (themeStamp == null || themeStamp != stamp) {
            boolean changed = themeStamp != null;
            themeStamp = stamp;
            getThemeManager().apply(this, toolbar);
            if (changed) {
                onThemeChanged();
            }
        }
    }

    /** The theme changed since the activity was painted; views bound with its colours rebind here. */
    protected void onThemeChanged() {
    }

    /** The back arrow of the toolbar. */
    public Drawable getHomeAsUpIcon() {
        return ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
    }

    private final List<ActionMenuItem> menuItems = new ArrayList<>();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Items are rebuilt on every menu creation unless reuse is on and items already exist.
        // With reuse, a later menu rebuild keeps the same objects, so only changes to their
        // fields, such as visible, take effect.
        if (!isActionMenuEnabled() || menuItems.isEmpty()) {
            menuItems.clear();
            addMenuItems(menuItems);
        }
        for (ActionMenuItem item : menuItems) {
            // The title resource doubles as the item id, so each item needs its own title to be
            // reachable; onOptionsItemSelected takes the first match.
            MenuItem menuItem = menu.add(Menu.NONE, item.titleRes, Menu.NONE, item.titleRes);
            if (item.iconRes != 0) {
                menuItem.setIcon(item.iconRes);
            }
            menuItem.setVisible(item.visible);
            menuItem.setShowAsAction(item.showAsAction ? MenuItem.SHOW_AS_ACTION_IF_ROOM : MenuItem.SHOW_AS_ACTION_NEVER);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        for (ActionMenuItem item : menuItems) {
            // Items without a listener fall through to the superclass handling.
            if (item.titleRes == menuItem.getItemId() && item.listener != null) {
                return item.listener.onMenuItemClick(menuItem);
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
