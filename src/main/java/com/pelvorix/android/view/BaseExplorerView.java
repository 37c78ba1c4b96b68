/*
 * Holds one explorer page: a lazily inflated layout with a RecyclerView over the entries list,
 * plus selection state shared by the item holders, the hosting FileExplorerActivity and drag and
 * drop. navigateTo records the entry as current and calls loadFile. loadFile lists and sorts on
 * the shared pool and applies the result on the UI thread only if the entry is still current,
 * passing it through onEntriesChanged, notifyDataChanged, the onListed hook and the ViewCallback.
 * getView must run before anything touches the list or the empty view.
 */
package com.pelvorix.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.FileContext;
import app.common.ListResult;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.esclasses.ThemedInflater;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.drag.DragSource;
import com.pelvorix.android.ui.drag.DropTarget;
import com.pelvorix.android.ui.recycler.DividerDecoration;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.DeviceChecks;
import com.pelvorix.android.util.TaskScheduler;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileEntry;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.util.FsPathUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A page of the explorer. By default it lists the entries of its current path, sorted and
 * filtered as its FileContext says; a tap on a folder goes into it, a tap on a file opens it.
 * Pages of another kind override the layout and the hooks.
 */
public class BaseExplorerView implements DragSource {

    public interface ViewCallback {
        void onLoaded(BaseExplorerView view, boolean success);
    }

    public interface FileSelectListener {
        void onFileSelected(FileEntry entry);
    }

    protected final Activity activity;
    protected final Context context;
    protected final FileContext fileContext;
    protected final ViewCallback callback;
    protected String currentPath;
    protected FileEntry currentFile;
    /**
     * The list the adapter shows; every change must be followed by an adapter notification, as
     * notifyDataChanged and setFileList do.
     */
    protected final List<FileEntry> entries = new ArrayList<>();
    protected RecyclerView listView;
    protected View emptyView;
    /**
     * Selected entries, compared with FileEntry.equals and kept apart from entries. A refresh
     * leaves the selection as it is; only navigation or a mode change clears it.
     */
    protected final List<FileEntry> selectedFiles = new ArrayList<>();
    private boolean selectionMode;
    private boolean needsRefresh;
    private View rootView;
    private int mode;
    /**
     * Binds rows from entries; it is created once per page and attached to listView in initView.
     */
    private final RecyclerView.Adapter<ExplorerItemHolder> adapter = new RecyclerView.Adapter<ExplorerItemHolder>() {
        @Override
        public ExplorerItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ExplorerItemHolder(ThemedInflater.from(context).inflate(R.layout.file_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ExplorerItemHolder holder, int position) {
            holder.bind(entries.get(position));
        }

        @Override
        public int getItemCount() {
            return entries.size();
        }
    };

    public BaseExplorerView(Activity activity, FileContext fileContext, ViewCallback callback) {
        this.activity = activity;
        this.context = activity;
        this.fileContext = fileContext;
        this.callback = callback;
    }

    protected int getLayoutId() {
        return R.layout.explorer_list_view;
    }

    public View getView() {
        // Inflated only once. initView runs before initHeader, so header setup can use listView
        // and emptyView. A subclass layout must still contain explorer_list and explorer_empty
        // unless it overrides initView.
        if (rootView == null) {
            rootView = ThemedInflater.from(activity).inflate(getLayoutId(), null);
            initView();
            initHeader();
        }
        return rootView;
    }

    protected View findView(int id) {
        // Valid only after getView has inflated the root; before that, rootView is null and this
        // throws NullPointerException.
        return rootView.findViewById(id);
    }

    protected String getString(int resId) {
        return context.getString(resId);
    }

    public Activity getActivity() {
        return activity;
    }

    protected void initView() {
        listView = (RecyclerView) findView(R.id.explorer_list);
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setAdapter(adapter);
        listView.addItemDecoration(new DividerDecoration(context));
        emptyView = findView(R.id.explorer_empty);
    }

    public void navigateTo(String path) {
        navigateTo(FileSystemManager.getFileEntry(path));
    }

    public void navigateTo(FileEntry entry) {
        navigateTo(entry, null);
    }

    /** Goes to the entry, handing the page's load the parameters it was opened with. */
    public void navigateTo(String path, TypedMap params) {
        if (params == null) {
            navigateTo(path);
        } else {
            navigateTo(FileSystemManager.getFileEntry(path), params);
        }
    }

    /** Goes to the entry; the parameters tell the page how to open it. */
    public void navigateTo(FileEntry entry, TypedMap params) {
        // The selection belongs to the page being left, so it is dropped before switching.
        if (selectionMode) {
            clearSelection();
        }
        // currentFile is set before loading, so the UI-thread check in loadFile can tell this load
        // from an older one still running.
        currentFile = entry;
        currentPath = entry.getPath();
        loadFile(entry, params);
    }

    /** Lists the entry on a background thread, then shows the result if it is still current. */
    protected void loadFile(final FileEntry entry, TypedMap extra) {
        TaskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                List<FileEntry> list;
                boolean success = true;
                try {
                    // Runs off the UI thread. The filter and comparator are read from the
                    // FileContext at load time, so a changed sort order shows on the next load.
                    list = entry.listFiles(fileContext.getFilter());
                    Collections.sort(list, fileContext.getComparator());
                } catch (FileSystemException e) {
                    // A FileSystemException still reaches the UI step, with an empty list and
                    // success set to false.
                    list = new ArrayList<>();
                    success = false;
                }
                final List<FileEntry> result = list;
                final boolean loaded = success;
                DeviceChecks.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Drops stale results by identity. After navigating to A and then to B,
                        // A's late listing is ignored because currentFile is B. Two loads of the
                        // same entry both apply, and the one that finishes later wins.
                        if (entry != currentFile) {
                            return;
                        }
                        onEntriesChanged(result);
                        notifyDataChanged();
                        // ListResult gets the negated success flag, so its argument is true when
                        // the listing failed.
                        onListed(new ListResult(!loaded), result);
                        if (callback != null) {
                            callback.onLoaded(BaseExplorerView.this, loaded);
                        }
                    }
                });
            }
        });
    }

    public void refresh(boolean force) {
        if (currentFile != null) {
            // Reloads without the parameters the page was opened with; before the first navigation
            // it does nothing.
            loadFile(currentFile, null);
        }
    }

    /** The listing ended, with an error or not; the entries are shown. */
    protected void onListed(ListResult result, List<FileEntry> results) {
    }

    public void onEntriesChanged(List<FileEntry> list) {
        // Only replaces the data and does not notify the adapter, so callers follow it with
        // notifyDataChanged.
        entries.clear();
        entries.addAll(list);
    }

    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
        // Resets the empty text each time, so a message set through showMessage is replaced once
        // the list is refreshed.
        setEmptyText(context.getText(R.string.folder_empty));
        emptyView.setVisibility(entries.isEmpty() ? View.VISIBLE : View.GONE);
    }

    protected void openEntry(FileEntry entry, TypedMap extra) {
        // Folders are entered without parameters. A file opens only when the host is a
        // FileExplorerActivity; otherwise the tap has no effect.
        if (entry.getFileType().isDir()) {
            navigateTo(entry);
        } else if (activity instanceof FileExplorerActivity) {
            ((FileExplorerActivity) activity).openFile(entry.getName(), entry.getPath());
        }
    }

    /** Marks a page that is not showing to reload when it shows again. */
    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

    public boolean isNeedsRefresh() {
        return needsRefresh;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /** Turns selection on (nothing selected yet) or off (the selection is dropped). */
    public void setSelectionMode(boolean on) {
        selectionMode = on;
        selectedFiles.clear();
        // The full rebind updates every row's activated state and click behaviour.
        adapter.notifyDataSetChanged();
        notifySelection();
    }

    public void clearSelection() {
        setSelectionMode(false);
    }

    public void selectAll() {
        selectionMode = true;
        selectedFiles.clear();
        // Selects exactly the entries shown now, replacing any earlier selection.
        selectedFiles.addAll(entries);
        adapter.notifyDataSetChanged();
        notifySelection();
    }

    public List<FileEntry> getSelectedFiles() {
        // A copy, so a caller changing it cannot change the page's selection.
        return new ArrayList<>(selectedFiles);
    }

    private void toggleSelection(FileEntry entry) {
        // remove returns false when the entry was absent, so one call selects an unselected entry
        // and deselects a selected one. Removing the last entry still leaves selection mode on.
        if (!selectedFiles.remove(entry)) {
            selectedFiles.add(entry);
        }
        adapter.notifyDataSetChanged();
        notifySelection();
    }

    private void notifySelection() {
        // Only a FileExplorerActivity host hears of changes, and it receives a copy of the
        // selection.
        if (activity instanceof FileExplorerActivity) {
            ((FileExplorerActivity) activity).selectionObserver.onChanged(getSelectedFiles());
        }
    }

    /** Goes to the entry above the current one and returns it; null when there is none. */
    public FileEntry getParentEntry() {
        return null;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public FileEntry getFile() {
        return currentFile;
    }

    public String getPath() {
        return currentPath;
    }

    public String getPageName() {
        return getClass().getSimpleName();
    }

    public List<FileEntry> getAllFiles() {
        return new ArrayList<>(entries);
    }

    public void setContentTouchListener(View.OnTouchListener l) {
        // Needs initView to have run through getView, since listView is null before that.
        listView.setOnTouchListener(l);
    }

    /** The page became the current one. */
    public void onShow() {
    }

    /** The explorer came back to the foreground with this page on top. */
    public void onResumeView() {
    }

    /** Another page covered this one (false), or it is on top again (true). */
    public void onEnableChanged(boolean enable) {
    }

    /** A pending change of the page's state ended: cancelled or applied. */
    public void onStateChanged(boolean cancel) {
    }

    public void onConfigurationChanged(Configuration config) {
    }

    /** Sets up the page's header, when its layout has one; runs after initView. */
    public void initHeader() {
    }

    protected View getHeaderView() {
        return findView(R.id.explorer_header);
    }

    /** Also when a page was shown: a page that analyses can bring its results up to date. */
    public void refreshAnalysisIfNeeded() {
    }

    protected void onUserScroll() {
    }

    protected void onReset() {
    }

    public void setDisplayStyle(int style) {
    }

    public void onDestroy() {
        // Only sets the flag read by isReleased; the view, the lists and the selection are left as
        // they are.
        released = true;
    }

    // For pages that fill the list themselves (archives).
    private boolean released;

    /** True once the page was dropped (onDestroy). */
    public boolean isReleased() {
        return released;
    }

    /** Shows the entries in place of the listed ones. */
    protected void setFileList(List<FileEntry> list) {
        // Fills the list directly, without loadFile's staleness check and without the onListed and
        // callback steps.
        entries.clear();
        entries.addAll(list);
        notifyDataChanged();
    }

    /** A text in place of the list, e.g. while loading. */
    protected void showMessage(CharSequence message) {
        setEmptyText(message);
        // Shows the empty view even when entries exist; the next notifyDataChanged resets the text
        // and visibility from the entries.
        emptyView.setVisibility(View.VISIBLE);
    }

    /** Pages whose empty view is more than a text keep their own. */
    private void setEmptyText(CharSequence text) {
        if (emptyView instanceof TextView) {
            ((TextView) emptyView).setText(text);
        }
    }

    protected void showMessage(int resId) {
        showMessage(context.getText(resId));
    }

    protected void hideMessage() {
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onDropCompleted(DropTarget target, boolean success) {
        // Only a successful drop leaves selection mode; a failed drop keeps the selection.
        if (success) {
            clearSelection();
        }
    }

    /**
     * An inner class rather than a static one, so each holder reads the page's selection state and
     * calls its openEntry and toggleSelection.
     */
    public class ExplorerItemHolder extends FeaturedGridViewWrapper.ViewHolder {
        private final ImageView icon;
        private final TextView name;
        private final TextView info;

        ExplorerItemHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.file_icon);
            name = view.findViewById(R.id.file_name);
            info = view.findViewById(R.id.file_info);
        }

        /**
         * Listeners are set again on every bind, so a recycled holder acts on the entry it shows
         * now, not on the one it was created for.
         */
        void bind(final FileEntry entry) {
            boolean dir = entry.getFileType().isDir();
            ThemeManager theme = ThemeManager.getInstance();
            icon.setImageDrawable(theme.getDrawable(dir ? R.drawable.ic_folder : R.drawable.ic_file));
            name.setText(entry.getName());
            name.setTextColor(theme.getColor(R.color.window_txt_color_bcc));
            info.setTextColor(theme.getColor(R.color.window_txt_color_b99));
            String date = DateFormat.getDateInstance().format(new Date(entry.lastModified()));
            // Folders show only the date. Files show the formatted size, two spaces, then the date
            // in the default locale's format.
            info.setText(dir ? date : FsPathUtils.formatSize(entry.length()) + "  " + date);
            // Activated marks selected rows and stays current because every selection change
            // rebinds all rows.
            itemView.setActivated(selectedFiles.contains(entry));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectionMode) {
                        toggleSelection(entry);
                    } else {
                        openEntry(entry, null);
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // On an unselected row, the press turns selection mode on and toggles the row,
                    // selecting it. Under a host other than FileExplorerActivity, a selected row
                    // is toggled off instead of dragged.
                    if (selectedFiles.contains(entry) && activity instanceof FileExplorerActivity) {
                        // A long press on the selection drags it.
                        ((FileExplorerActivity) activity).startDrag(BaseExplorerView.this, getSelectedFiles());
                    } else {
                        selectionMode = true;
                        toggleSelection(entry);
                    }
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        }
    }
}
