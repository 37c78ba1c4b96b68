/*
 * Base listing rules a page uses: the filter drops entries by setting and by the app's hidden
 * list, and the comparator sorts folders first by the saved sort.
 */
package app.common;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.utils.HiddenFileManager;
import com.pelvorix.fs.FileEntry;
import com.pelvorix.fs.FileFilter;

import java.util.Comparator;

/**
 * How a page lists a folder: which entries it shows and in what order.
 */
public class FileContext {

    /**
     * Hidden entries are listed only while the setting says so; entries the user hid in the app
     * never are.
     */
    public FileFilter getFilter() {
        // Read once here, so a filter made earlier keeps the setting it saw until a new filter is
        // asked for.
        final boolean showHidden = AppSettings.getInstance().isShowHiddenFiles();
        return new FileFilter() {
            @Override
            public boolean accept(FileEntry entry) {
                return (showHidden || !entry.isHidden()) && !HiddenFileManager.isHidden(entry.getPath());
            }
        };
    }

    public Comparator<FileEntry> getComparator() {
        return new FileComparator(true);
    }
}
