package com.pelvorix.fs;

import app.common.FloatingButtonManager;
import app.common.LocalFileEntry;

import com.pelvorix.android.pop.app.finder.data.FinderGroupData;
import com.pelvorix.android.pop.app.finder.data.FinderItemData;
import com.pelvorix.android.pop.utils.HiddenFileManager;
import com.pelvorix.android.util.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * finder://: the files of the finder's storage that match the filter chosen in the finder, or
 * its folders while the Folders option is on (a folder's size is that of all the files in it).
 * In a group with checked cells an entry must match one of them; hidden entries are looked at
 * only with the Hidden option, and entries the user hid in the app never are.
 */
public class FinderEntry extends FileEntry {

    public static final String PATH = "finder://";
    /**
     * One day in milliseconds, used to count Time cells back from midnight.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    FinderEntry() {
        super(PATH, "finder", FileType.DIRECTORY);
    }

    @Override
    public List<FileEntry> listFiles(FileFilter filter) {
        FloatingButtonManager manager = FloatingButtonManager.getInstance();
        String root = manager.getStoragePath();
        // today is midnight at the start of the current local day, so "last N days" counts whole
        // days.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        List<FileEntry> result = new ArrayList<>();
        // rootLength also drops the slash after the root. With root /storage/emulated/0, the child
        // /storage/emulated/0/DCIM/a.jpg is matched as "DCIM/a.jpg".
        collect(new File(root), root.length() + 1, today.getTimeInMillis(), manager.getGroups(),
                manager.isOptionChecked(FloatingButtonManager.OPTION_FOLDERS),
                manager.isOptionChecked(FloatingButtonManager.OPTION_HIDDEN), result);
        return result;
    }

    /** Adds the matches under the folder and returns the size of all its files. */
    private static long collect(File folder, int rootLength, long today, List<FinderGroupData> groups,
            boolean folders, boolean hidden, List<FileEntry> out) {
        File[] children = folder.listFiles();
        long total = 0;
        // An unreadable folder lists as empty and adds 0 to the total.
        for (File child : children == null ? new File[0] : children) {
            String path = child.getAbsolutePath();
            // A skipped entry is neither searched nor counted in its parent's size.
            if ((!hidden && child.getName().startsWith(".")) || HiddenFileManager.isHidden(path)
                    || PathUtils.isRecycleBinPath(path)) {
                continue;
            }
            boolean dir = child.isDirectory();
            // Folders are sized by recursing first, so a folder's size is known before it is
            // matched. Folders are walked even in file mode so their files can be found.
            long size = dir ? collect(child, rootLength, today, groups, folders, hidden, out) : child.length();
            total += size;
            // With Folders on only folders are added, and with it off only files are.
            if (dir == folders && matches(groups, path.substring(rootLength), size, child.lastModified(), today)) {
                out.add(new LocalFileEntry(child));
            }
        }
        return total;
    }

    private static boolean matches(List<FinderGroupData> groups, String relativePath, long size, long time, long today) {
        // Everything is compared in lower case, so AppCreated folder names and extensions match
        // regardless of case.
        String name = relativePath.toLowerCase(Locale.ROOT);
        String fileName = name.substring(name.lastIndexOf('/') + 1);
        // Uses the text after the last dot of the file name, and "" when there is no dot, so a dot
        // in a folder name does not count.
        String ext = fileName.indexOf('.') < 0 ? "" : fileName.substring(fileName.lastIndexOf('.') + 1);
        for (FinderGroupData group : groups) {
            boolean checked = false;
            boolean match = false;
            for (FinderItemData item : group.getItems()) {
                // Unchecked or disabled cells neither match nor switch the group on.
                if (!item.checked || !item.enabled) {
                    continue;
                }
                checked = true;
                switch (group.type) {
                    case Time:
                        // A cell with min 7 accepts entries modified since midnight seven days
                        // ago.
                        match |= time >= today - item.min * DAY;
                        break;
                    case Size:
                        // The range includes min and excludes max, so a file of exactly max bytes
                        // belongs to the next cell.
                        match |= size >= item.min && size < item.max;
                        break;
                    case Type:
                        match |= FileSystemManager.getExtensions(item.values[0]).contains(ext);
                        break;
                    case AppCreated:
                        for (String folder : item.values) {
                            // The trailing slash keeps "download" from matching "downloads/...".
                            match |= name.startsWith(folder.toLowerCase(Locale.ROOT) + "/");
                        }
                        break;
                    default:
                        // The options choose what is looked at, not what matches.
                        match = true;
                }
            }
            // One group with checked cells and no match rejects the entry. Groups without checked
            // cells are passed over.
            if (checked && !match) {
                return false;
            }
        }
        return true;
    }
}
