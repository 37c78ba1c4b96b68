/*
 * A window's state is only its page list; the path and title are read from the last page each
 * time, so they follow whatever page is on top.
 */
package app.common;

import android.content.Context;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.view.BaseExplorerView;

import java.util.ArrayList;
import java.util.List;

/**
 * One window of the explorer: its own stack of pages, the top one showing.
 */
public class WindowItem {

    public final List<BaseExplorerView> pages = new ArrayList<>();

    public BaseExplorerView getTopPage() {
        // The last page added is the top one; with no pages there is no top, path or title of a
        // page.
        return pages.isEmpty() ? null : pages.get(pages.size() - 1);
    }

    public String getPath() {
        BaseExplorerView page = getTopPage();
        return page == null ? null : page.getPath();
    }

    public CharSequence getDisplayName(Context context) {
        String path = getPath();
        // No page, or a path without a slash, shows the home title. Any other path is shown in its
        // special form or in plain display form.
        if (path == null || !path.contains("/")) {
            return context.getString(R.string.window_home);
        }
        return PathUtils.isSpecialPath(path) ? PathUtils.getSpecialDisplayPath(path) : PathUtils.getDisplayPath(path);
    }
}
