/*
 * Turns the FolderViewDelegate calls of BaseFolderView into hooks that each auto-backup mode
 * overrides, most of which do nothing by default. It keeps the count shown in the title and draws
 * each row's thumbnail from the entry's "thumb-file" extra. It also offers two helpers.
 * loadFolders(files, type) lists the parent folders of the given files and checks those that
 * AutoBackupStore holds for that type. switchMode replaces the stored entries of a type with the
 * checked folders and then calls showMode(1) on the activity.
 */
package app.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.ui.autobackup.activity.AutoBackupActivity;
import com.pelvorix.android.ui.autobackup.activity.AutoBackupState;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.util.ItemFilter;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.view.BaseExplorerView;
import com.pelvorix.android.view.BaseFolderView;
import com.pelvorix.android.view.FeaturedGridViewWrapper;
import com.pelvorix.fs.FileEntry;
import com.pelvorix.fs.FileSystemManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The base of the auto-backup pages' modes. It turns the page's calls into the hooks below, which
 * the modes override: init loads the folders, a tap goes to onItemClick, a long press to
 * onItemLongClick, Add to onActionClick, back to onBackPressed, saving the state to onSaveState.
 */
public abstract class FolderListPresenter implements FolderViewDelegate {

    /**
     * The page this presenter drives; rows, selection and navigation all go through it.
     */
    protected final BaseFolderView view;
    /** What the title counts: the chosen folders, or on the pages that choose, the checked ones. */
    protected int folderCount;
    /**
     * The title view bound last. updateTitle rebinds it so the text follows folderCount, and
     * before any bindTitle only the count is stored.
     */
    private TextView titleView;

    protected FolderListPresenter(BaseFolderView view) {
        this.view = view;
    }

    @Override
    public void init() {
        loadFolders();
    }

    /** Fills the page with the mode's folders. */
    public void loadFolders() {
    }

    @Override
    public void refresh() {
        updateActionButton();
        // The empty view is looked up in the page on every refresh.
        setEmptyText((TextView) view.findViewById(R.id.explorer_empty));
        updateTitle(folderCount);
    }

    public void updateActionButton() {
        view.getAddButton().setText(R.string.auto_backup_add);
    }

    /** Sets the text shown while the page lists nothing. */
    public void setEmptyText(TextView emptyView) {
        emptyView.setText(R.string.folder_empty);
    }

    protected void updateTitle(int count) {
        // The count is stored before the rebind because bindTitle reads folderCount, not the
        // argument.
        folderCount = count;
        if (titleView != null) {
            bindTitle(titleView);
        }
    }

    @Override
    public void bindTitle(TextView titleView) {
        this.titleView = titleView;
        // folderCount picks the plural form and is also the number shown, so a count of 1 uses the
        // singular.
        titleView.setText(titleView.getResources().getQuantityString(R.plurals.auto_backup_folders, folderCount, folderCount));
    }

    @Override
    public void onAddClicked() {
        onActionClick();
    }

    public void onActionClick() {
    }

    @Override
    public void bindItem(BaseExplorerView.ExplorerItemHolder holder, int position) {
        FileEntry file = view.getFolders().get(position);
        // The hook runs only while the entry has no cached value. A mode that stores a Bitmap
        // there avoids recomputing it on each bind, while a mode that stores nothing is called on
        // every bind.
        if (file.getExtra("thumb-file") == null) {
            onFileBound(file);
        }
        Object thumb = file.getExtra("thumb-file");
        // Any value other than a Bitmap leaves the row's icon as the holder already had it.
        if (thumb instanceof Bitmap) {
            ((ImageView) holder.itemView.findViewById(R.id.file_icon)).setImageBitmap((Bitmap) thumb);
        }
    }

    /** Lets the mode work out what a row shows of its entry, such as a thumbnail. */
    protected void onFileBound(FileEntry file) {
    }

    /** A small picture of the folder's first file that the filter takes; null when it has none. */
    protected Bitmap createThumbnail(FileEntry folder, ItemFilter filter) {
        // listFiles gives null for a missing or unreadable folder, which is treated as empty.
        File[] files = new File(folder.getPath()).listFiles();
        for (File file : files == null ? new File[0] : files) {
            FileEntry entry = new LocalFileEntry(file);
            if (filter.accept(entry)) {
                // Only the first file the filter accepts is used, whether or not a picture can be
                // made from it. A video gets a frame from ThumbnailUtils.
                if (FileUtils.isVideoFile(entry)) {
                    return ThumbnailUtils.createVideoThumbnail(file.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at 1/8 of the width and height: a 4000×3000 picture becomes 500×375,
                // which is 1/64 of the pixels.
                options.inSampleSize = 8;
                return BitmapFactory.decodeFile(file.getPath(), options);
            }
        }
        return null;
    }

    @Override
    public boolean onItemSelected(FeaturedGridViewWrapper.ViewHolder holder, int position) {
        return false;
    }

    @Override
    public void setActive(boolean active) {
    }

    @Override
    public void onItemsChanged(List<FileEntry> items) {
        onItemsLoaded(items);
    }

    public void onItemsLoaded(List<FileEntry> items) {
    }

    @Override
    public boolean canHandleBack() {
        return onBackPressed();
    }

    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void setItems(List<FileEntry> selected) {
        onSelectionChanged(selected);
    }

    public void onSelectionChanged(List<FileEntry> selected) {
        // The new count shows on the next refresh, which passes folderCount to updateTitle.
        folderCount = selected.size();
    }

    @Override
    public boolean handleItemClick(RecyclerView listView, View itemView, int position) {
        FileEntry entry = view.getFolders().get(position);
        // Passes on whether the entry is a folder and whether the row is checked, so modes do not
        // have to look these up.
        return onItemClick(listView, itemView, position, entry.getFileType().isDir(), view.isSelected(position));
    }

    public boolean onItemClick(RecyclerView parent, View itemView, int position, boolean isDir, boolean isMarked) {
        return false;
    }

    @Override
    public boolean handleItemLongClick(RecyclerView listView, View itemView, int position, boolean longClick, boolean checked) {
        // The longClick and checked flags from the view are not passed on; modes see only the
        // position.
        return onItemLongClick(listView, itemView, position);
    }

    public boolean onItemLongClick(RecyclerView parent, View itemView, int position) {
        return false;
    }

    @Override
    public void saveState(AutoBackupState state) {
        onSaveState(state);
    }

    /** Writes into the state what the mode shows again when the page is made anew. */
    public void onSaveState(AutoBackupState state) {
    }

    @Override
    public boolean isLimitReached(int max) {
        // True at the limit itself: with max 5 and 5 files selected, the limit counts as reached.
        return view.getSelectedFiles().size() >= max;
    }

    public boolean onGridItemClick(FeaturedGridViewWrapper.GridItem item, int position) {
        return false;
    }

    protected void navigateTo(String path) {
        view.navigateTo(path);
    }

    /** Shows the folders holding the listed files, checked where they are kept as entries of the type. */
    protected void loadFolders(List<FileEntry> files, int type) {
        // LinkedHashSet drops repeated parents and keeps first-seen order: files a/1.jpg, b/2.jpg
        // and a/3.jpg give a and b. The sort that follows sets the order shown.
        Set<String> paths = new LinkedHashSet<>();
        for (FileEntry file : files) {
            paths.add(PathUtils.getParentPath(file.getPath()));
        }
        List<FileEntry> folders = new ArrayList<>();
        for (String path : paths) {
            folders.add(FileSystemManager.getFileEntry(path));
        }
        Collections.sort(folders, view.getComparator());
        // The items are set and selection mode is turned on before any toggle, because
        // toggleSelection works on positions in this new list.
        view.setItems(folders);
        view.setSelectionMode(true);
        Set<String> kept = new HashSet<>();
        for (AutoBackupEntry entry : AutoBackupStore.getInstance(view.getActivity()).getEntries(type)) {
            kept.add(entry.path);
        }
        // A folder is checked only when its path equals a stored entry's path exactly. Index i
        // matches the sorted list given to setItems.
        for (int i = 0; i < folders.size(); i++) {
            if (kept.contains(folders.get(i).getPath())) {
                view.toggleSelection(i);
            }
        }
    }

    /** Keeps the checked folders as the entries of the type, then shows the folder list. */
    protected void switchMode(int type) {
        AutoBackupStore store = AutoBackupStore.getInstance(view.getActivity());
        // Clears every stored entry of the type first, so the store keeps for this type only the
        // folders added next. The activity is then cast to AutoBackupActivity, so the page must
        // belong to one.
        for (AutoBackupEntry entry : store.getEntries(type)) {
            store.removeEntry(entry);
        }
        for (FileEntry folder : view.getSelectedFiles()) {
            store.addEntry(type, folder.getPath());
        }
        ((AutoBackupActivity) view.getActivity()).showMode(1);
    }
}
