/*
 * Serves as its own FileContext comparator. getComparator rereads the saved sort type, so one
 * instance follows setting changes. compare ranks folders first, then orders by the chosen key,
 * with the name breaking ties.
 */
package app.common;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.fs.FileEntry;

import java.util.Comparator;

/**
 * Orders entries by the saved sort type: 0/1 name, 2/3 size, 4/5 date, even up and odd down.
 * Folders come first when asked, in either direction.
 */
public class FileComparator extends FileContext implements Comparator<FileEntry> {

    private boolean foldersFirst;
    private int sortType;

    public FileComparator(boolean foldersFirst) {
        this.foldersFirst = foldersFirst;
        sortType = AppSettings.getInstance().getSortType();
    }

    public void setFoldersFirst(boolean foldersFirst) {
        this.foldersFirst = foldersFirst;
    }

    @Override
    public Comparator<FileEntry> getComparator() {
        sortType = AppSettings.getInstance().getSortType();
        return this;
    }

    @Override
    public int compare(FileEntry a, FileEntry b) {
        boolean aDir = a.getFileType().isDir();
        if (foldersFirst && aDir != b.getFileType().isDir()) {
            // Returned before the direction is applied, so folders lead in descending sorts too.
            return aDir ? -1 : 1;
        }
        int result;
        switch (sortType / 2) {
            case 1:
                result = Long.compare(a.length(), b.length());
                break;
            case 2:
                result = Long.compare(a.lastModified(), b.lastModified());
                break;
            default:
                result = 0;
                break;
        }
        // The name, ignoring case, also breaks ties of size or date: two 4 KB files are ordered by
        // name.
        if (result == 0) {
            result = a.getName().compareToIgnoreCase(b.getName());
        }
        // Type 3 means size (3/2 = 1) and is odd, so larger files come first.
        return sortType % 2 == 0 ? result : -result;
    }
}
