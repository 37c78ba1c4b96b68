/*
 * Browses folders with a back stack. Each PathState on pathStack holds a path, the scroll position
 * saved when leaving it, and the selection listener for that level. pushPath saves the current
 * top's scroll, pushes a new level and reloads. reload hands the top path to the base class's
 * openPath, which lists it through the loadFiles override here. popPath and popToLevel drop levels
 * and reload, and restoreScroll puts back the saved scroll of the new top. Rows toggle the base
 * class's selection through their check box, while tapping a folder row clears the selection and
 * descends into it.
 */
package app.common;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.app.filetransfer.TransferFileSelectActivity;
import com.pelvorix.android.pop.esclasses.ThemedInflater;
import com.pelvorix.android.util.DeviceChecks;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileEntry;
import com.pelvorix.fs.FileFilter;
import com.pelvorix.fs.LogRootFolder;
import com.pelvorix.fs.util.FsPathUtils;
import com.file.es.explorer.cleaner.manager.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Stack;

public class FileListAdapter extends FileListBaseAdapter {
    /**
     * Set only in onAttachedToRecyclerView, and only for a linear layout manager. While it is
     * null, saveScroll records zero and restoreScroll does nothing.
     */
    private LinearLayoutManager layoutManager;
    /**
     * The bottom entry is the constructor's default path. popPath never removes it, so peek always
     * has a level once construction finishes.
     */
    private Stack<FileListAdapter.PathState> pathStack = new Stack<>();
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createHolder(parent, viewType);
    }

    public FileListAdapter(Context context, Handler uiHandler, String defaultPath) {
        super(context, uiHandler);
        // The stack is still empty here, so pushPath saves no scroll and this path becomes the
        // root level.
        this.openPath(defaultPath, false);
    }

    public void pushPath(String path, boolean refresh, FileListBaseAdapter.SelectionListener listener) {
        int[] scroll;
        // remember where the current folder was scrolled to before leaving it
        if (!this.pathStack.isEmpty()) {
            scroll = this.saveScroll();
            FileListAdapter.PathState current = this.pathStack.peek();
            current.scrollPosition = scroll[0];
            current.scrollOffset = scroll[1];
        }

        // A new level starts at the top of its list. Its listener is what hasSelectionListener
        // reports while this level is on top.
        FileListAdapter.PathState state = new FileListAdapter.PathState();
        state.listener = listener;
        state.path = path;
        state.scrollPosition = 0;
        state.scrollOffset = 0;
        this.pathStack.push(state);
        this.reload(refresh);
    }

    @Override
    public void openPath(String path, boolean refresh) {
        // Every open goes through pushPath with the adapter's current selectionListener, so
        // opening a path adds a level rather than replacing the current one.
        this.pushPath(path, refresh, this.selectionListener);
    }

    @Override
    public void reload(boolean refresh) {
        // Calls the base openPath directly, because this class's own openPath would push the same
        // path again.
        super.openPath(this.getCurrentPath(), refresh);
    }

    @Override
    public String getCurrentPath() {
        // Stack.peek throws EmptyStackException on an empty stack. The constructor prevents that
        // by pushing the first level.
        return this.pathStack.peek().path;
    }

    @Override
    protected List<FileEntry> loadFiles(String path, boolean refresh) {
        // If anything in the listing throws, the exception is printed and an empty list is
        // returned.
        List<FileEntry> fileList = new ArrayList<>();

        try {
            TypedMap map = new TypedMap();
            map.put("countChildren", true);
            final boolean showHidden = AppSettings.getInstance().isShowHiddenFiles();
            FileFilter filter = new FileFilter() {
                @Override
                public boolean accept(FileEntry entry) {
                    if (showHidden) {
                        return true;
                    } else {
                        // Hidden entries are those whose name starts with a dot, such as
                        // ".nomedia". They are dropped unless the setting is on. Entries with a
                        // null name are kept.
                        return entry.getName() == null || !entry.getName().startsWith(".");
                    }
                }
            };
            fileList = fileProvider.listFiles(new LogRootFolder(path), refresh, filter, map);
            // Sorts the list in place before it is returned.
            Collections.sort(fileList, new FileComparator(true));
            // RecyclerView change notifications must run on the main thread, so the refresh after
            // analysis is posted through DeviceChecks.runOnUiThread. The rows then rebind with
            // whatever the analysis produced.
            AnalysisTaskManager.getInstance().analyze("analysis://", fileList, new AnalysisTaskManager.AnalysisListener() {
                @Override
                public void onFinished() {
                    DeviceChecks.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FileListAdapter.this.notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public void onFileAnalyzed(FileEntry entry) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fileList;
    }

    public FileListAdapter.FileHolder createHolder(ViewGroup parent, int type) {
        View item = ThemedInflater.from(this.context).inflate(R.layout.item_sdcard_file_select, parent, false);
        return new FileListAdapter.FileHolder(item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final FileListAdapter.FileHolder fileHolder = (FileListAdapter.FileHolder) viewHolder;
        final FileEntry entry = this.getItem(position);
        // With no entry the recycled row keeps whatever it last showed.
        if (entry == null) {
            return;
        } else {
            fileHolder.nameView.setText(entry.getName());
            String iconPath = LogThumbHelper.getIconPath(entry);
            ThumbnailLoader.loadIconWithPath(iconPath, fileHolder.icon, entry);
            String countText = "";
            // Folders show "child_count" plus the item label when that extra exists, for example
            // 12 gives "12 " followed by the label, and the folder label otherwise. A file whose
            // length is -1 shows the not-available text. Any other file shows its formatted size.
            if (entry.getFileType().isDir()) {
                if (entry.getExtra("child_count") != null) {
                    countText = entry.getExtra("child_count") + " " + this.context.getString(R.string.detail_item);
                } else {
                    countText = this.context.getString(R.string.category_folder);
                }
            } else if (entry.length() == -1L) {
                countText = this.context.getString(R.string.property_na);
            } else {
                countText = FsPathUtils.formatSize(entry.length());
            }

            fileHolder.countView.setText(countText);
            Date date = new Date(entry.lastModified());
            String dateStr = this.dateFormat.format(date);
            fileHolder.dateView.setText(dateStr);
            // A row tap only navigates, and only for folders. The selection is cleared first, and
            // the new level is pushed with a null listener.
            fileHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (entry.getFileType().isDir()) {
                        FileListAdapter.this.notifyPicked();
                        String folderPath = PathUtils.normalizePath(entry.getPath());
                        FileListAdapter.this.pushPath(folderPath, false, null);
                    }

                }
            });
            fileHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the base class selection. The position given to clickListener is the
                    // one captured when this row was bound.
                    if (FileListAdapter.this.isSelected(entry)) {
                        FileListAdapter.this.deselect(entry);
                    } else {
                        FileListAdapter.this.select(entry);
                    }

                    if (FileListAdapter.this.clickListener != null) {
                        FileListAdapter.this.clickListener.onItemClick(fileHolder.checkBox, position);
                    }

                }
            });
            // No check-change listener is attached, so setting the state here cannot feed back
            // into select or deselect. Clicks are handled by the click listener above.
            if (this.isSelected(entry)) {
                fileHolder.checkBox.setChecked(true);
            } else {
                fileHolder.checkBox.setChecked(false);
            }

        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // GridLayoutManager extends LinearLayoutManager, so grid layouts are kept here as well.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            this.layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
        }

    }

    /**
     * Clears the selection. When hosted by TransferFileSelectActivity, it also asks that activity
     * to refresh its state.
     */
    private void notifyPicked() {
        this.clearSelection();
        if (this.context instanceof TransferFileSelectActivity) {
            TransferFileSelectActivity activity = (TransferFileSelectActivity)this.context;
            activity.refreshState();
        }

    }

    /**
     * Scrolls to the position and offset stored on the current top level. After popPath, these are
     * the values saved when that level was left.
     */
    public void restoreScroll() {
        if (this.layoutManager == null) {
            return;
        } else {
            int position = this.pathStack.peek().scrollPosition;
            int offset = this.pathStack.peek().scrollOffset;
            this.layoutManager.scrollToPositionWithOffset(position, offset);
        }
    }

    /**
     * Returns {adapter position, top in pixels} of the first laid-out child, which may be partly
     * scrolled off. For example, row 7 sitting 40 px above the top gives {7, -40}. It returns {0,
     * 0} when there is no layout manager or no child.
     */
    private int[] saveScroll() {
        int[] result = new int[2];
        if (this.layoutManager == null) {
            result[0] = 0;
            result[1] = 0;
            return result;
        } else {
            View view = this.layoutManager.getChildAt(0);
            if (view != null) {
                int pos = this.layoutManager.getPosition(view);
                int top = view.getTop();
                result[0] = pos;
                result[1] = top;
            } else {
                result[0] = 0;
                result[1] = 0;
            }

            return result;
        }
    }

    /**
     * Returns false when the stack is null or empty, or when only the root is left. In those cases
     * nothing is popped or reloaded.
     */
    public boolean popPath() {
        if (this.pathStack != null && !this.pathStack.isEmpty()) {
            if (this.pathStack.size() == 1) {
                return false;
            } else {
                this.pathStack.pop();
                this.reload(false);
                return true;
            }
        } else {
            return false;
        }
    }

    @Override
    public boolean hasSelectionListener() {
        // Throws EmptyStackException if the stack is empty, because peek is not guarded.
        return this.pathStack != null && this.pathStack.peek().listener != null;
    }

    /**
     * The level is the zero-based stack index that should end on top. For example, with size 5 and
     * level 1, three entries are popped and two remain. With size equal to level + 1 nothing is
     * popped but the list still reloads. Any level at or above the size leaves everything
     * unchanged.
     */
    public void popToLevel(int level) {
        if (this.pathStack != null && this.pathStack.size() > level) {
            while(this.pathStack.size() - 1 > level) {
                this.pathStack.pop();
            }

            this.reload(false);
        }
    }

    class FileHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView nameView;
        public TextView countView;
        public TextView dateView;
        public CheckBox checkBox;
        public LinearLayout layout;
        public LinearLayout checkboxWrapper;

        public FileHolder(View view) {
            super(view);
            this.icon = (ImageView)view.findViewById(R.id.item_file_icon);
            this.nameView = (TextView)view.findViewById(R.id.item_file_name);
            this.countView = (TextView)view.findViewById(R.id.item_file_count);
            this.dateView = (TextView)view.findViewById(R.id.item_file_stamp);
            this.checkBox = (CheckBox)view.findViewById(R.id.item_file_checkbox);
            this.layout = (LinearLayout)view.findViewById(R.id.item_file_layout);
            this.checkboxWrapper = (LinearLayout)view.findViewById(R.id.checkbox_wrapper);
        }
    }

    /**
     * One navigation level. The scroll fields hold the position and pixel offset from saveScroll.
     */
    private class PathState {
        String path;
        int scrollPosition;
        int scrollOffset;
        FileListBaseAdapter.SelectionListener listener;
    }
}
