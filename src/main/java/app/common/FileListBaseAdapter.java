/*
 * Loads listings on TaskScheduler and hands them to uiHandler, where only the most recent request
 * replaces the shown list. The selection is a separate list of entries kept across listings.
 * Selection changes rebind every row and tell the selection listener the new count. Range
 * selection works on the listed positions between the first and the last selected entries.
 */
package app.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelvorix.android.util.TaskScheduler;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileEntry;
import com.pelvorix.fs.FileFilter;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists a path (a folder, or a category such as pic://) in the background and keeps the user's
 * selection of its entries. A listing changes the whole list; a selection only rebinds the rows.
 * Subclasses make and bind the rows.
 */
public abstract class FileListBaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface SelectionListener {
        void onSelectionChanged(int count);
    }

    /** Lists an entry through the file system layer. */
    public static class FileProvider {
        /**
         * Looks the entry up again by its path, then lists it with the given filter.
         */
        public List<FileEntry> listFiles(FileEntry folder, boolean refresh, FileFilter filter, TypedMap extras)
                throws FileSystemException {
            return FileSystemManager.getFileEntry(folder.getPath()).listFiles(filter);
        }
    }

    protected final Context context;
    protected OnItemClickListener clickListener;
    protected SelectionListener selectionListener;
    protected final FileProvider fileProvider = new FileProvider();
    private final Handler uiHandler;
    private List<FileEntry> files = new ArrayList<>();
    /**
     * Holds entries rather than positions; a new listing leaves it as it is, and membership uses
     * the entries' equals.
     */
    private final List<FileEntry> selected = new ArrayList<>();
    private String currentPath;
    private boolean showHidden = true;
    /**
     * Counts openPath calls; each load remembers its number to tell whether it is still the
     * latest.
     */
    private int loadCount;

    /** uiHandler gets the listings; when it is an OnItemClickListener it also gets the taps. */
    public FileListBaseAdapter(Context context, Handler uiHandler) {
        this.context = context;
        // A null handler means the main looper, so results are always posted to a looper thread.
        this.uiHandler = uiHandler != null ? uiHandler : new Handler(Looper.getMainLooper());
        if (uiHandler instanceof OnItemClickListener) {
            clickListener = (OnItemClickListener) uiHandler;
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    /** Lists a path; hidden files only when asked. */
    public void loadPath(String path, boolean showHidden) {
        this.showHidden = showHidden;
        openPath(path, false);
    }

    public void openPath(final String path, final boolean refresh) {
        // Set at once, not when the listing arrives, so reload() uses the path asked for last.
        currentPath = path;
        final int load = ++loadCount;
        TaskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                final List<FileEntry> list = loadFiles(path, refresh);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the latest listing is shown.
                        if (load == loadCount) {
                            files = list;
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    public void reload(boolean refresh) {
        openPath(getCurrentPath(), refresh);
    }

    /** Lists the current path again. */
    public void reset() {
        reload(true);
    }

    public String getCurrentPath() {
        return currentPath;
    }

    protected List<FileEntry> loadFiles(String path, boolean refresh) {
        try {
            // When hidden files are shown, no filter is passed; otherwise the filter drops entries
            // marked hidden.
            FileFilter filter = showHidden ? null : new FileFilter() {
                @Override
                public boolean accept(FileEntry entry) {
                    return !entry.isHidden();
                }
            };
            List<FileEntry> list = fileProvider.listFiles(FileSystemManager.getFileEntry(path), refresh, filter, null);
            // Sorts folders first by the saved sort type, which is read when this comparator is
            // made.
            Collections.sort(list, new FileComparator(true));
            return list;
        } catch (FileSystemException e) {
            // A listing error shows as an empty folder instead of failing.
            return new ArrayList<>();
        }
    }

    public FileEntry getItem(int position) {
        // A position past the end gives null instead of throwing; a negative position still
        // throws.
        return position < files.size() ? files.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public boolean hasSelectionListener() {
        return selectionListener != null;
    }

    public boolean isSelected(FileEntry entry) {
        return selected.contains(entry);
    }

    public void select(FileEntry entry) {
        // Ignores duplicates, but still notifies, so the rows rebind even when nothing changed.
        if (!selected.contains(entry)) {
            selected.add(entry);
        }
        selectionChanged();
    }

    public void deselect(FileEntry entry) {
        selected.remove(entry);
        selectionChanged();
    }

    public void clearSelection() {
        selected.clear();
        selectionChanged();
    }

    public void selectAll() {
        selected.clear();
        // Copies the current listing; later listings do not add to it.
        selected.addAll(files);
        selectionChanged();
    }

    /** True when an entry between the first and the last selected one is not selected. */
    public boolean canSelectInterval() {
        int[] range = selectedRange();
        // With nothing selected the range is {-1, -1}, so the loop never runs and the result is
        // false; a single selected entry also gives an empty range.
        for (int i = range[0] + 1; i < range[1]; i++) {
            if (!selected.contains(files.get(i))) {
                return true;
            }
        }
        return false;
    }

    /** Selects every entry between the first and the last selected one. */
    public void selectInterval() {
        int[] range = selectedRange();
        // With positions 2 and 5 selected, 3 and 4 are added; the two ends are already in.
        for (int i = range[0] + 1; i < range[1]; i++) {
            if (!selected.contains(files.get(i))) {
                selected.add(files.get(i));
            }
        }
        selectionChanged();
    }

    /** {first, last} listed position of the selection; {-1, -1} when nothing is selected. */
    private int[] selectedRange() {
        int first = -1;
        int last = -1;
        for (int i = 0; i < files.size(); i++) {
            if (selected.contains(files.get(i))) {
                first = first < 0 ? i : first;
                last = i;
            }
        }
        return new int[]{first, last};
    }

    public List<FileEntry> getSelectedFiles() {
        return new ArrayList<>(selected);
    }

    public int getSelectedCount() {
        return selected.size();
    }

    private void selectionChanged() {
        // Rebinds every row, since any of them may show a check mark, without changing the list's
        // structure.
        notifyItemRangeChanged(0, getItemCount());
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selected.size());
        }
    }
}
