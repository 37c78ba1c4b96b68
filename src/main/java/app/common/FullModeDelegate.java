/*
 * Drives the folder-browser mode of AutoBackupPathView on top of FolderListPresenter. It opens a
 * starting folder, removes files from each listing, enters checking on a long press, stores the
 * checked folders, and walks up on back. All state lives in the host view (current path, listing,
 * selection), so each method reads and changes the host rather than fields of its own.
 */
package app.common;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.StoragePaths;
import com.pelvorix.android.ui.autobackup.activity.AutoBackupState;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.view.AutoBackupPathView;
import com.pelvorix.fs.FileEntry;

import java.util.Iterator;
import java.util.List;

/**
 * Mode 5 of AutoBackupPathView: the folder browser as the page itself (auto backup opened while no
 * folder is chosen). A tap opens a folder, the address bar goes back up, a long press starts
 * checking folders, and Add keeps the checked ones as auto-backup folders and shows the list
 * (mode 1). Back leaves the checking, then goes up a folder, then leaves the page.
 */
public class FullModeDelegate extends FolderListPresenter {

    protected final AutoBackupPathView host;

    public FullModeDelegate(AutoBackupPathView host) {
        super(host);
        this.host = host;
        host.setAddressBarVisible(true);
        host.getToolbar().setTitle(R.string.auto_backup_choose_folder);
    }

    /** Opens the folder the page showed before it was made anew, else the internal storage. */
    @Override
    public void init() {
        AutoBackupState state = AutoBackupState.getInstance();
        // The saved folder is taken and then cleared, so only the first init after the page is
        // made anew reopens it; later calls start at internal storage.
        FileEntry folder = state == null ? null : state.folder;
        if (state != null) {
            state.folder = null;
        }
        navigateTo(folder != null ? folder.getPath() : StoragePaths.getInternalPath());
    }

    /** Only folders are listed. */
    @Override
    public void onItemsLoaded(List<FileEntry> items) {
        // Filters the host's folder list in place rather than the items argument. Removing through
        // the iterator keeps the walk valid while entries are dropped.
        Iterator<FileEntry> shown = host.getFolders().iterator();
        while (shown.hasNext()) {
            if (!shown.next().getFileType().isDir()) {
                shown.remove();
            }
        }
        host.notifyDataChanged();
    }

    @Override
    public boolean onItemLongClick(RecyclerView parent, View itemView, int position) {
        // The first long press both starts checking and checks the pressed folder; later long
        // presses only toggle their row.
        if (!host.isSelectionMode()) {
            host.setSelectionMode(true);
        }
        host.toggleSelection(position);
        return true;
    }

    @Override
    public void updateActionButton() {
        super.updateActionButton();
        host.getAddButton().setEnabled(!host.getSelectedFiles().isEmpty());
    }

    @Override
    public void onActionClick() {
        AutoBackupStore store = AutoBackupStore.getInstance(host.getActivity());
        for (FileEntry folder : host.getSelectedFiles()) {
            store.addEntry(4, folder.getPath());
        }
        host.changeMode(1);
    }

    @Override
    public boolean onBackPressed() {
        if (host.isSelectionMode()) {
            host.setSelectionMode(false);
            return true;
        }
        String path = host.getPath();
        // Going up stops at a restricted path or an unknown one, and returning false there lets
        // the page close.
        if (path != null && !PathUtils.isRestricted(path)) {
            navigateTo(PathUtils.getParentPath(path));
            return true;
        }
        return false;
    }
}
