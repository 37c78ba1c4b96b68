/*
 * Lets the user pick files to send from one tab per storage volume, followed by five category
 * tabs: APK, picture, music, movie and book. onCreate fills the titles and fragments lists in the
 * same order, so the pager pairs tab i with fragment i; mCurrentFragment follows the page shown,
 * and only its selection is sent. Fragments report changes through SelectionListener, and
 * refreshState then rebuilds the send button's count and enabled state and the select-all,
 * select-none and select-interval menu items. The send button either appends the selected paths to
 * FileTransferSendActivity.pendingPaths and sets RESULT_OK, when started with "iscontinue", or
 * starts FileTransferSendActivity with the selected entries; both branches then finish. Leaving
 * through back or up asks for confirmation first, and confirming restores the Wi-Fi configuration
 * through FileSendView.
 */
package com.pelvorix.android.pop.app.filetransfer;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.file.es.explorer.cleaner.manager.R;

import app.common.ActionMenuItem;
import app.common.ApkFileFragment;
import app.common.ApkFileItem;
import app.common.BaseActivity;
import app.common.BookFileFragment;
import app.common.FileSelectFragment;
import app.common.MovieFileFragment;
import app.common.MusicFileFragment;
import app.common.PathFileFragment;
import app.common.PictureFileFragment;

import com.pelvorix.android.pop.AppConfig;
import com.pelvorix.android.pop.StoragePaths;
import com.pelvorix.android.ui.dialog.ButtonDialog;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.Logger;
import com.pelvorix.android.view.FileSendView;
import com.pelvorix.fs.FileEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TransferFileSelectActivity extends BaseActivity implements FileSelectFragment.SelectionListener {
    private ActionBar actionBar;
    /**
     * Storage fragments come first and the five category fragments after them, in the same order
     * as the tab titles.
     */
    final List<FileSelectFragment> fragments = new ArrayList<>();
    /**
     * Taken from the "iscontinue" intent extra; it picks which of the two send paths the confirm
     * button takes.
     */
    private boolean isContinue = false;
    private String logTag = "tag";
    /**
     * Starts as the first fragment and is replaced whenever another page is selected; every
     * selection action and count works on it.
     */
    public FileSelectFragment mCurrentFragment;
    public TransferPagerAdapter mPagerAdapter;
    /**
     * Replaced in onCreate by loadStoragePaths, so the default storage becomes the first tab.
     */
    public List<String> mStoragePaths = new ArrayList<>();
    TabLayout tabLayout;
    protected Toolbar toolbar;
    TextView confirmButton;
    private ActionMenuItem selectIntervalItem;
    private ActionMenuItem selectNoneItem;
    private ActionMenuItem selectAllItem;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_file_select);
        setTitle(getString(R.string.sender_select_file_title));
        this.toolbar = findViewById(R.id.toolbar_top);
        setSupportActionBar(this.toolbar);
        this.actionBar = getSupportActionBar();
        setupConfirmButton();
        this.isContinue = getIntent().getBooleanExtra("iscontinue", false);
        this.mStoragePaths = loadStoragePaths();
        this.tabLayout = findViewById(R.id.activity_file_tabLayout);
        // Scrollable, since the number of storage tabs varies.
        this.tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Titles and fragments are built in matching order, and the adapter pairs them by index.
        // Example: with two volumes, indices 0 and 1 are storage, 2 is APK and 6 is book.
        List<String> titles = new ArrayList<>();
        for (String path : this.mStoragePaths) {
            String title = AppConfig.getStorageName(path);
            titles.add(title);
            PathFileFragment pathFileFragment = new PathFileFragment();
            pathFileFragment.setPath(path);
            this.fragments.add(pathFileFragment);
        }
        titles.add(getResources().getString(R.string.category_apk));
        titles.add(getResources().getString(R.string.category_picture));
        titles.add(getResources().getString(R.string.category_music));
        titles.add(getResources().getString(R.string.category_movie));
        titles.add(getResources().getString(R.string.category_book));
        Iterator<String> it = titles.iterator();
        while (it.hasNext()) {
            this.tabLayout.addTab(this.tabLayout.newTab().setText(it.next()));
        }
        this.viewPager = findViewById(R.id.activity_file_viewpager);
        this.fragments.add(new ApkFileFragment());
        this.fragments.add(new PictureFileFragment());
        this.fragments.add(new MusicFileFragment());
        this.fragments.add(new MovieFileFragment());
        this.fragments.add(new BookFileFragment());
        this.mPagerAdapter = new TransferPagerAdapter(getSupportFragmentManager(), this.fragments, titles);
        // Keeps one page on each side of the visible one alive.
        this.viewPager.setOffscreenPageLimit(1);
        this.viewPager.setAdapter(this.mPagerAdapter);
        this.tabLayout.setupWithViewPager(this.viewPager);
        this.tabLayout.setTabsFromPagerAdapter(this.mPagerAdapter);
        // Matches the pager's first page, index 0, before any page change has been reported.
        this.mCurrentFragment = this.fragments.get(0);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // The position indexes fragments directly, which relies on the matching order
                // built above. The new page's selection is cleared so its count starts at zero;
                // the previous page keeps its own selection.
                TransferFileSelectActivity.this.mCurrentFragment = TransferFileSelectActivity.this.fragments.get(position);
                TransferFileSelectActivity.this.mCurrentFragment.clearSelection();
                TransferFileSelectActivity.this.refreshState();
            }
        });
    }

    private void setupConfirmButton() {
        this.confirmButton = findViewById(R.id.confirm_btn);
        // Disabled with a count of zero until the first selection arrives.
        this.confirmButton.setEnabled(false);
        this.confirmButton.setText(getText(R.string.action_send) + " (0)");
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TransferFileSelectActivity.this.isContinue) {
                    // Appends to a shared static list instead of starting a new send screen, then
                    // hands RESULT_OK back to the caller.
                    FileTransferSendActivity.pendingPaths.addAll(TransferFileSelectActivity.this.buildSelectedPaths(TransferFileSelectActivity.this.mCurrentFragment.getSelectedFiles()));
                    TransferFileSelectActivity.this.setResult(RESULT_OK, new Intent());
                } else {
                    FileTransferSendActivity.start(TransferFileSelectActivity.this, TransferFileSelectActivity.this.mCurrentFragment.getSelectedFiles());
                }
                TransferFileSelectActivity.this.finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.actionBar.setHomeAsUpIndicator(ThemeManager.getInstance().tintDrawable(getHomeAsUpIcon(), R.color.white));
    }

    // APK entries are encoded as "<path>\n<name>.apk"
    private ArrayList<String> buildSelectedPaths(List<FileEntry> list) {
        ArrayList<String> paths = new ArrayList<>();
        // Locks on the list object itself while iterating; it only excludes code that also
        // synchronizes on that same list.
        synchronized (list) {
            for (FileEntry fileEntry : list) {
                if (fileEntry instanceof ApkFileItem) {
                    ApkFileItem apkFileItem = (ApkFileItem) fileEntry;
                    // Any other entry is sent as its plain absolute path.
                    paths.add(apkFileItem.getAbsolutePath() + "\n" + apkFileItem.getName() + ".apk");
                } else {
                    paths.add(fileEntry.getAbsolutePath());
                }
            }
        }
        return paths;
    }

    @Override
    public void onSelectionChanged(int count) {
        Logger.log(this.logTag, "TransferFileSelectActivity update confirmbth text");
        // Counts are read again from mCurrentFragment inside refreshState.
        refreshState();
    }

    @Override
    public void onBackPressed() {
        // The current fragment handles back first; if it consumes the press, only the button and
        // menu are refreshed. Otherwise a back stack entry is popped, or, with an empty stack, the
        // exit dialog is shown.
        if (this.mCurrentFragment == null || !this.mCurrentFragment.handleBackPressed()) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                showExitDialog();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        } else {
            refreshState();
        }
    }

    // Puts the default storage first in the list
    private List<String> loadStoragePaths() {
        List<String> paths = PathUtils.getStoragePaths();
        String defaultPath = StoragePaths.getInternalPath();
        // remove returns true only when the internal path was in the list; otherwise the order is
        // kept and nothing is added. Only its first occurrence is moved.
        if (paths.remove(defaultPath)) {
            paths.add(0, defaultPath);
        }
        return paths;
    }

    @Override
    protected void addMenuItems(List<ActionMenuItem> list) {
        // Select all sets the menu directly: select-all hidden, select-none shown, select-interval
        // hidden, without asking the fragment. Returning false reports the click as not consumed.
        this.selectAllItem = new ActionMenuItem(R.drawable.toolbar_checkall, R.string.action_select_all).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                TransferFileSelectActivity.this.mCurrentFragment.selectAll();
                TransferFileSelectActivity.this.setMenuStateDefault(false, true, false);
                TransferFileSelectActivity.this.updateConfirmButton();
                return false;
            }
        });
        // Select none and select interval start hidden, so only select all shows at first.
        this.selectNoneItem = new ActionMenuItem(R.drawable.toolbar_check_none, R.string.action_select_none).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                TransferFileSelectActivity.this.mCurrentFragment.clearSelection();
                TransferFileSelectActivity.this.setMenuStateDefault(true, false, false);
                TransferFileSelectActivity.this.updateConfirmButton();
                return false;
            }
        }).setVisible(false);
        this.selectIntervalItem = new ActionMenuItem(R.drawable.toolbar_check_interval, R.string.action_select_interval).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                TransferFileSelectActivity.this.mCurrentFragment.selectInterval();
                // The result of an interval selection is not known here, so the whole state is
                // read back from the fragment.
                TransferFileSelectActivity.this.refreshState();
                return false;
            }
        }).setVisible(false);
        list.add(this.selectAllItem);
        list.add(this.selectNoneItem);
        list.add(this.selectIntervalItem);
    }

    @Override
    protected void onResume() {
        // The current fragment's loader is reset on resume and on destroy; both null checks guard
        // the call.
        if (!(this.mCurrentFragment == null || this.mCurrentFragment.getLoader() == null)) {
            this.mCurrentFragment.getLoader().reset();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (!(this.mCurrentFragment == null || this.mCurrentFragment.getLoader() == null)) {
            this.mCurrentFragment.getLoader().reset();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Up shows the exit dialog instead of navigating back directly.
        if (menuItem.getItemId() == android.R.id.home) {
            showExitDialog();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    private void showExitDialog() {
        // Only the Yes button restores the Wi-Fi configuration and finishes; No passes a null
        // listener and simply closes the dialog.
        new ButtonDialog.AlertDialogBuilder(this).setTitle(R.string.message_hint).setMessage(getString(R.string.sender_back_msg)).setPositiveButton(R.string.confirm_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                FileSendView.restoreWifiConfig();
                TransferFileSelectActivity.this.finish();
            }
        }).setNegativeButton(R.string.confirm_no, null).show();
    }

    public void updateConfirmButton() {
        String label = getText(R.string.action_send).toString();
        String text;
        boolean enabled = false;
        if (this.mCurrentFragment == null) {
            text = label + " (0)";
        } else {
            // Example: three selected entries give the send label followed by " (3)", and the
            // button is enabled; zero keeps it disabled.
            text = label + " (" + this.mCurrentFragment.getSelectedCount() + ")";
            if (this.mCurrentFragment.getSelectedCount() != 0) {
                enabled = true;
            }
        }
        this.confirmButton.setText(text);
        this.confirmButton.setEnabled(enabled);
    }

    public void updateMenuItems() {
        if (this.mCurrentFragment == null) {
            disableMenuItems(true);
            return;
        }
        // Select all shows unless everything is selected, and select none shows when anything is
        // selected. Example: 10 items and 0 selected show select all and hide select none; 10 of
        // 10 selected reverse that.
        int itemCount = this.mCurrentFragment.getItemCount();
        int selectedCount = this.mCurrentFragment.getSelectedCount();
        boolean hasItemsNoneSelected = true;
        boolean showSelectAll = itemCount != selectedCount;
        boolean showSelectNone = selectedCount != 0;
        boolean showSelectInterval = this.mCurrentFragment.canSelectInterval();
        // True only when the list has items and none of them is selected.
        if (itemCount == 0 || selectedCount != 0) {
            hasItemsNoneSelected = false;
        }
        setSelectMenuState(showSelectAll, showSelectNone, showSelectInterval, hasItemsNoneSelected);
    }

    public void setSelectMenuState(boolean showSelectAll, boolean showSelectNone, boolean showSelectInterval, boolean hasItemsNoneSelected) {
        this.selectAllItem.setVisible(showSelectAll);
        this.selectNoneItem.setVisible(showSelectNone);
        this.selectIntervalItem.setVisible(showSelectInterval);
        // Rebuilds the options menu so the new visibility takes effect.
        invalidateOptionsMenu();
    }

    public void setMenuStateDefault(boolean showSelectAll, boolean showSelectNone, boolean showSelectInterval) {
        setSelectMenuState(showSelectAll, showSelectNone, showSelectInterval, true);
    }

    public void disableMenuItems(boolean disabled) {
        // Hides all three select items.
        this.selectAllItem.setVisible(false);
        this.selectNoneItem.setVisible(false);
        this.selectIntervalItem.setVisible(false);
        invalidateOptionsMenu();
    }

    public void refreshState() {
        // Both steps read mCurrentFragment, so this must run after it has been updated.
        updateConfirmButton();
        updateMenuItems();
    }

    @Override
    public void onListChanged() {
        // A change in the list can change the item count, so menu visibility is worked out again.
        refreshState();
    }

    @Override
    protected boolean isActionMenuEnabled() {
        return true;
    }
}
