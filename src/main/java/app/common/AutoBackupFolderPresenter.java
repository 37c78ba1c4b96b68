/*
 * Lists the folders stored in AutoBackupStore as type-4 entries in the host view, and lets the
 * user select some and remove them. loadFolders turns each stored path into a FileEntry, sorts the
 * list with the host comparator and hands it to the host. The inherited folderCount starts at the
 * stored entry count, drops with each confirmed removal, and is passed to updateTitle. A click
 * enters selection mode; back, an empty selection or a removal leaves it. The action button either
 * removes the selection after a confirm dialog or switches the host to mode 2. A selection is kept
 * across saved state through AutoBackupState.pendingSelection.
 */
package app.common;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelvorix.android.ui.autobackup.activity.AutoBackupState;
import com.pelvorix.android.ui.dialog.ButtonDialog;
import com.pelvorix.android.view.AutoBackupPathView;
import com.pelvorix.android.view.FeaturedGridViewWrapper;
import com.pelvorix.fs.FileEntry;
import com.pelvorix.fs.FileSystemManager;
import com.file.es.explorer.cleaner.manager.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AutoBackupFolderPresenter extends FolderListPresenter {
    private AutoBackupPathView host;

    public AutoBackupFolderPresenter(AutoBackupPathView host) {
        super(host);

        this.host = host;
        // Host setup runs once here: mode 3, no address bar, and a fixed toolbar title.
        host.setMode(3);
        host.setAddressBarVisible(false);
        host.getToolbar().setTitle(R.string.auto_backup_file_text);
    }

    @Override
    public void loadFolders() {
        ArrayList<AutoBackupEntry> entries = AutoBackupStore.getInstance(host.getActivity()).getEntries(4);
        // The count comes from the store entries rather than the resolved files, so later removals
        // can decrement it.
        folderCount = entries.size();
        List<FileEntry> files = new ArrayList<>();
        for (AutoBackupEntry entry : entries) {
            FileEntry file = FileSystemManager.getFileEntry(entry.path);
            files.add(file);
        }
        host.clearItems();
        // Sorting before updateItems makes the shown order follow whatever comparator the host
        // currently supplies.
        Collections.sort(files, host.getComparator());
        host.updateItems(files);
    }

    @Override
    public void updateActionButton() {
        TextView actionButton = host.getAddButton();
        // Enabled is reset on every call, so the button is disabled only while in selection mode
        // with nothing selected.
        actionButton.setEnabled(true);
        if (host.isSelectionMode()) {
            // Edit mode, then, remove some folders
            actionButton.setText(R.string.action_delete);
            if (host.getSelectedFiles().isEmpty()) {
                actionButton.setEnabled(false);
            }
        } else {
            // No Edit Mode, Select folder and add it
            if (host.getFolders() == null || host.getFolders().isEmpty()) {
                actionButton.setText(R.string.auto_backup_add_folder);
            } else {
                actionButton.setText(R.string.auto_backup_add_more_folder);
            }
        }
    }

    @Override
    public void onSelectionChanged(List<FileEntry> items) {
        // Deselecting the last item ends selection mode instead of leaving an empty selection.
        if (items.isEmpty()) {
            host.setSelectionMode(false);
        }
    }

    @Override
    public void onItemsLoaded(List<FileEntry> items) {
        AutoBackupState state = AutoBackupState.getInstance();
        // Reselects the folders saved by onSaveState, matching them by FileEntry equality. The
        // set is cleared afterwards so it applies only once.
        if (state != null && !state.pendingSelection.isEmpty()) {
            host.setSelectionMode(true);
            for (int i = 0; i < items.size(); i++) {
                if (state.pendingSelection.contains(items.get(i))) {
                    host.toggleSelection(i);
                }
            }
            state.pendingSelection.clear();
        }
    }

    @Override
    public boolean onItemClick(RecyclerView parent, View view, int position, boolean isDir, boolean isMarked) {
        // Outside edit mode, a click starts edit mode and selects the item
        if (!host.isSelectionMode()) {
            host.setSelectionMode(true);
            host.toggleSelection(position);
        }
        // Always returns true; in selection mode this method changes nothing itself.
        return true;
    }

    @Override
    public void onActionClick() {
        // Remove selection folders
        if (host.isSelectionMode()) {
            // Removal runs only from the confirm button; the cancel button has a null listener.
            ButtonDialog dlg = new ButtonDialog(host.getActivity());
            dlg.setConfirmButton(host.getActivity().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    removeSelectedFolders();
                    dialog.dismiss();
                }
            });
            dlg.setCancelButton(host.getActivity().getString(R.string.confirm_cancel), null);
            dlg.setMessage(host.getActivity().getString(R.string.auto_backup_confirm_remove));
            dlg.show();
        } else {
            // Outside selection mode the button switches the host to mode 2 rather than removing
            // anything.
            host.changeMode(2);
        }
    }

    private void removeSelectedFolders() {
        List<FileEntry> selectedItems = host.getSelectedFiles();
        // One entry object is reused: its type and path are overwritten for each selected item
        // before removeEntry.
        AutoBackupEntry entry = new AutoBackupEntry();
        for (FileEntry item : selectedItems) {
            entry.type = 4;
            entry.path = item.getAbsolutePath();
            if (AutoBackupStore.getInstance(host.getActivity()).removeEntry(entry)) {
                // The count drops only when the store reports a removal, so paths it did not hold
                // leave folderCount unchanged.
                folderCount--;
            }
        }
        // The host list and adapter are updated directly, without calling loadFolders again; then
        // selection mode ends and the title shows the remaining count.
        host.getFolders().removeAll(selectedItems);
        host.getRecyclerView().getAdapter().notifyDataSetChanged();
        host.setSelectionMode(false);
        updateTitle(folderCount);
    }

    @Override
    public void setEmptyText(TextView view) {
        view.setText(R.string.auto_backup_no_folder);
    }

    @Override
    public boolean onBackPressed() {
        if (host.isSelectionMode()) {
            host.setSelectionMode(false);
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onSaveState(AutoBackupState state) {
        super.onSaveState(state);
        if (host.isSelectionMode()) {
            // Saved only in selection mode; onItemsLoaded reselects these entries the next time
            // items load.
            state.pendingSelection = host.getSelectedFiles();
        }
    }

    @Override
    public boolean onItemLongClick(RecyclerView parent, View view, int position) {
        // Long clicks are consumed with no action.
        return true;
    }

    @Override
    public boolean onGridItemClick(FeaturedGridViewWrapper.GridItem item, int position) {
        // Grid clicks are not handled here and return false.
        return false;
    }
}
