/*
 * Declares the calls an auto-backup page makes into its current mode: setup and refresh, row
 * binding and taps, selection changes, the back key and saving state. The page forwards each event
 * to the delegate of the mode it is in, so a mode shapes the page's behaviour only by implementing
 * these methods.
 */
package app.common;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelvorix.android.ui.autobackup.activity.AutoBackupState;
import com.pelvorix.android.view.BaseExplorerView;
import com.pelvorix.android.view.FeaturedGridViewWrapper;
import com.pelvorix.fs.FileEntry;

import java.util.List;

/**
 * What an auto-backup page (AutoBackupPathView, AutoBackupChooserView) shows and does in one of
 * its modes. The page hands it its events; FolderListPresenter is the base of every mode.
 */
public interface FolderViewDelegate {

    void init();

    /** Brings the action button, the empty text and the title up to date. */
    void refresh();

    void onAddClicked();

    void bindItem(BaseExplorerView.ExplorerItemHolder holder, int position);

    /** True when the mode took the tap on the row itself. */
    boolean onItemSelected(FeaturedGridViewWrapper.ViewHolder holder, int position);

    /** The page entered (true) or left selection mode. */
    void setActive(boolean active);

    /** The page shows a new listing. */
    void onItemsChanged(List<FileEntry> items);

    void bindTitle(TextView titleView);

    boolean canHandleBack();

    /** The checked entries changed. */
    void setItems(List<FileEntry> selected);

    boolean handleItemClick(RecyclerView listView, View view, int position);

    boolean handleItemLongClick(RecyclerView listView, View view, int position, boolean longClick, boolean checked);

    /**
     * Takes the AutoBackupState object; FullModeDelegate.init reads its folder field and clears
     * it, so a folder saved there is reopened only once.
     */
    void saveState(AutoBackupState state);

    /** True when as many rows as max are checked already. */
    boolean isLimitReached(int max);
}
