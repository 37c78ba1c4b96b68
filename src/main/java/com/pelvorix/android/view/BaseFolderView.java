/*
 * A folder page that lists a path on a worker thread and shows the result as check-box rows in a
 * RecyclerView. loadFile lists and sorts off the UI thread, then on the UI thread passes the
 * result to updateItems only if that path is still the current one. setItems fills the shared
 * entries list and repaints the title. The adapter reads entries directly, so any change to
 * entries shows only after notifyDataChanged. Checked rows are kept in the base class's
 * selectedFiles and toggled by position, and setSelectionMode rebinds every row so the check boxes
 * appear or hide.
 */
package com.pelvorix.android.view;

import android.app.Activity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.common.FileContext;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.esclasses.ThemedInflater;
import com.pelvorix.android.ui.autobackup.activity.AutoBackupCallback;
import com.pelvorix.android.ui.drag.DragData;
import com.pelvorix.android.util.DeviceChecks;
import com.pelvorix.android.util.TaskScheduler;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileEntry;
import com.pelvorix.fs.FileFilter;
import com.pelvorix.fs.FileSystemException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A page of folders with check boxes, for the auto-backup screens. It lists its path through its
 * own filter and hands the result to updateItems. A tap on a row goes to handleItemClick (in
 * selection mode it checks the row, else it goes to the click listener), a long press to the
 * long-click listener, and each check or uncheck to the data listener with the checked entries.
 */
public abstract class BaseFolderView extends BaseExplorerView implements FolderViewCallback, AutoBackupCallback {

    /**
     * Found in initView, so it is null until then; refreshTitle casts it to TextView.
     */
    protected View titleView;
    /** Opens the tapped folder until a page sets its own listener. */
    protected FeaturedGridViewWrapper.OnItemClickListener clickHandler = new FeaturedGridViewWrapper.OnItemClickListener() {
        @Override
        public void onItemClick(RecyclerView listView, View view, int position) {
            // Opens the entry at the tapped position with no extra arguments.
            openEntry(entries.get(position), null);
        }
    };
    /** What the checked rows carry, by their keys (getItemKey). */
    protected final Map<String, DragData> selectedItems = new HashMap<>();
    private FeaturedGridViewWrapper.OnItemLongClickListener longClickListener;
    private FeaturedGridViewWrapper.OnDataChangedListener<FileEntry> dataListener;
    private FileFilter filter;
    private int headerColor;

    /**
     * Both the row count and the bound data come from entries, so the adapter follows whatever
     * list setFileList or clearItems leaves there.
     */
    private final RecyclerView.Adapter<ExplorerItemHolder> folderAdapter = new RecyclerView.Adapter<ExplorerItemHolder>() {
        @Override
        public ExplorerItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false, because the RecyclerView attaches the row itself.
            return new ExplorerItemHolder(ThemedInflater.from(context).inflate(R.layout.auto_backup_folder_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final ExplorerItemHolder holder, int position) {
            holder.bind(entries.get(position));
            // Set on every bind because holders are recycled and a page may repaint the row in
            // onBindItem.
            holder.contentView.setBackgroundResource(R.drawable.file_item_bg);
            // The check box shows only in selection mode; setSelectionMode rebinds every row, so
            // this line runs again when the mode changes.
            holder.checkBox.setVisibility(isSelectionMode() ? View.VISIBLE : View.GONE);
            holder.checkBox.setChecked(isSelected(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read from the holder at tap time, not taken from
                    // onBindViewHolder, because rows can move after they are bound.
                    handleItemClick(holder, v, holder.getLayoutPosition());
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = holder.getLayoutPosition();
                    // With no long-click listener the press is not consumed and the platform's
                    // default handling goes on; otherwise the listener is told it was a long press
                    // and whether the row is checked.
                    return longClickListener != null
                            && longClickListener.onItemLongClick(listView, v, position, true, isSelected(position));
                }
            });
            // Called last, so what a page paints here wins over the defaults set above.
            onBindItem(holder, position);
        }

        @Override
        public int getItemCount() {
            return entries.size();
        }
    };

    public BaseFolderView(Activity activity, FileContext fileContext, ViewCallback callback) {
        super(activity, fileContext, callback);
    }

    @Override
    protected void initView() {
        // The base class must create listView first, because the adapter is attached to it here.
        super.initView();
        listView.setAdapter(folderAdapter);
        titleView = findView(R.id.folder_title);
    }

    public View findViewById(int id) {
        return getView().findViewById(id);
    }

    /** The toolbar of the activity showing the page, as its action bar. */
    public ActionBar getToolbar() {
        // The host activity must be an AppCompatActivity or the cast fails; the result is null
        // when that activity has no support action bar.
        return ((AppCompatActivity) activity).getSupportActionBar();
    }

    public Comparator<FileEntry> getComparator() {
        // loadFile sorts with this, so listings follow whatever order the file context holds.
        return fileContext.getComparator();
    }

    /** The shown entries themselves, not a copy. */
    public List<FileEntry> getFolders() {
        // Changes a caller makes to this list show up on the next notifyDataChanged.
        return entries;
    }

    public RecyclerView getRecyclerView() {
        return listView;
    }

    protected void setFilter(FileFilter filter) {
        // The worker reads this field each time loadFile lists, so a new filter applies from the
        // next listing.
        this.filter = filter;
    }

    protected void setHeaderColor(int color) {
        headerColor = color;
    }

    protected FeaturedGridViewWrapper.OnItemClickListener getItemClickHandler() {
        return clickHandler;
    }

    protected void setOnItemClickListener(FeaturedGridViewWrapper.OnItemClickListener listener) {
        // Setting null makes a tap outside selection mode do nothing (see handleItemClick).
        clickHandler = listener;
    }

    protected void setOnItemLongClickListener(FeaturedGridViewWrapper.OnItemLongClickListener listener) {
        longClickListener = listener;
    }

    protected void setOnDataChangedListener(FeaturedGridViewWrapper.OnDataChangedListener<FileEntry> listener) {
        dataListener = listener;
    }

    /** Lists the entry through the page's filter and order, then shows the result. */
    @Override
    protected void loadFile(final FileEntry entry, TypedMap extra) {
        // Listing runs on a worker; only the finished list goes back to the UI thread.
        TaskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                List<FileEntry> list;
                try {
                    list = entry.listFiles(filter);
                    // Sorts in place the list that listFiles returned.
                    Collections.sort(list, getComparator());
                } catch (FileSystemException e) {
                    // A failed listing shows as an empty folder instead of an error.
                    list = new ArrayList<>();
                }
                final List<FileEntry> result = list;
                DeviceChecks.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Drops the result if another entry became current while the worker ran,
                        // so a slow listing cannot overwrite a newer one. The check is by
                        // identity, so a new FileEntry for the same path counts as a different
                        // entry.
                        if (entry == currentFile) {
                            updateItems(result);
                        }
                    }
                });
            }
        });
    }

    /** Shows a listing; the pages also hand it to their folder list. */
    public void updateItems(List<FileEntry> items) {
        setItems(items);
    }

    /** Shows the entries in place of those shown. */
    public void setItems(List<FileEntry> items) {
        setFileList(items);
        // The title is repainted after every new listing.
        refreshTitle();
    }

    public void clearItems() {
        // The adapter is not told here; the rows go on the next notifyDataChanged.
        entries.clear();
    }

    /** Empties the page and leaves selection mode. */
    protected void resetView() {
        entries.clear();
        clearSelection();
    }

    /** Brings the list back to its top. */
    protected void refreshLayout() {
        listView.scrollToPosition(0);
    }

    /** Clears the page before it lists its first path. */
    protected void prepareNavigation() {
        resetView();
    }

    /** Paints the title, whose text the page sets first, in the header colour. */
    protected void refreshTitle() {
        ((TextView) titleView).setTextColor(headerColor);
    }

    @Override
    public void notifyDataChanged() {
        super.notifyDataChanged();
        folderAdapter.notifyDataSetChanged();
    }

    @Override
    public void setSelectionMode(boolean on) {
        super.setSelectionMode(on);
        // selectedItems is emptied whichever way the mode turns.
        selectedItems.clear();
        notifyDataChanged();
        refreshTitle();
    }

    public boolean isSelected(int position) {
        // Looks the entry up in the base class's selectedFiles; a position outside entries throws
        // from List.get.
        return selectedFiles.contains(entries.get(position));
    }

    /** Checks or unchecks the row and tells the data listener the checked entries. */
    public void toggleSelection(int position) {
        FileEntry entry = entries.get(position);
        // remove returns false when the entry was not checked, so one call both unchecks a checked
        // entry and checks an unchecked one; for example, tapping a checked row removes it and
        // adds nothing.
        if (!selectedFiles.remove(entry)) {
            selectedFiles.add(entry);
        }
        // Rebinds before telling the listener, so the check boxes already match the list the
        // listener receives.
        notifyDataChanged();
        if (dataListener != null) {
            dataListener.onChanged(getSelectedFiles());
        }
    }

    protected String getItemKey(int position) {
        // Rows are keyed by path, so two entries with the same path share one key.
        return entries.get(position).getPath();
    }

    /** A tap on a row: in selection mode it checks or unchecks it, else the click listener has it. */
    protected void handleItemClick(FeaturedGridViewWrapper.ViewHolder holder, View view, int position) {
        if (isSelectionMode()) {
            // Passes the state the row will have after the tap; the default onItemToggled ignores
            // it and simply flips the row.
            onItemToggled(holder, position, !isSelected(position));
        } else if (clickHandler != null) {
            // Passes holder.itemView, not the view that received the tap.
            clickHandler.onItemClick(listView, holder.itemView, position);
        }
    }

    protected void onItemToggled(FeaturedGridViewWrapper.ViewHolder holder, int position, boolean select) {
        toggleSelection(position);
    }

    /** Lets a page paint a row after it was bound. */
    protected void onBindItem(FeaturedGridViewWrapper.ViewHolder holder, int position) {
    }
}
