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

import com.pelvorix.android.pop.AppConfig2;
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

/**
 * Lets the user pick files to send. It shows one tab per storage path, then the APK, picture,
 * music, movie and book tabs. The send button reflects only the selection in the current tab.
 */
public class TransferFileSelectActivity extends BaseActivity implements FileSelectFragment.SelectionListener {
    private ActionBar actionBar;
    /**
     * Index i here must match tab title i. Storage fragments come first, then the five categories,
     * in the same order as the titles.
     */
    final List<FileSelectFragment> fragments = new ArrayList<>();
    private boolean iscontinue = false;
    private String logTag = "tag";
    public FileSelectFragment mCurrentFragment;
    public TransferPagerAdapter mPagerAdapter;
    public List<String> mStoragePaths = new ArrayList<>();
    TabLayout tabLayout;
    protected Toolbar toolbar;
    TextView transferNextBtn;
    private ActionMenuItem transferSelectintervalItem;
    private ActionMenuItem transferSelectnoneItem;
    private ActionMenuItem transferSelectpAllItem;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_transfer_file_select);
        setTitle(getString(R.string.sender_select_file_title));
        this.toolbar = (Toolbar) findViewById(R.id.toolbar_top);
        setSupportActionBar(this.toolbar);
        this.actionBar = getSupportActionBar();
        setupConfirmButton();
        this.iscontinue = getIntent().getBooleanExtra("iscontinue", false);
        this.mStoragePaths = loadStoragePaths();
        this.tabLayout = (TabLayout) findViewById(R.id.activity_file_tabLayout);
        // 0 is TabLayout.MODE_SCROLLABLE, since the number of storage tabs varies.
        this.tabLayout.setTabMode(0);
        // Tab titles, built in the same order as the fragments list.
        List<String> arrayList = new ArrayList<>();
        for (String str : this.mStoragePaths) {
            String title = AppConfig2.getStorageName(str);
            arrayList.add(title);
            PathFileFragment pathFileFragment = new PathFileFragment();
            pathFileFragment.setPath(str);
            this.fragments.add(pathFileFragment);
        }
        arrayList.add(getResources().getString(R.string.category_apk));
        arrayList.add(getResources().getString(R.string.category_picture));
        arrayList.add(getResources().getString(R.string.category_music));
        arrayList.add(getResources().getString(R.string.category_movie));
        arrayList.add(getResources().getString(R.string.category_book));
        Iterator<String> it = arrayList.iterator();
        while (it.hasNext()) {
            this.tabLayout.addTab(this.tabLayout.newTab().setText(it.next()));
        }
        this.viewPager = (ViewPager) findViewById(R.id.activity_file_viewpager);
        this.fragments.add(new ApkFileFragment());
        this.fragments.add(new PictureFileFragment());
        this.fragments.add(new MusicFileFragment());
        this.fragments.add(new MovieFileFragment());
        this.fragments.add(new BookFileFragment());
        // The adapter receives the same fragments and titles lists, so their orders must stay
        // aligned.
        this.mPagerAdapter = new TransferPagerAdapter(getSupportFragmentManager(), this.fragments, arrayList);
        this.viewPager.setOffscreenPageLimit(1);
        this.viewPager.setAdapter(this.mPagerAdapter);
        this.tabLayout.setupWithViewPager(this.viewPager);
        this.tabLayout.setTabsFromPagerAdapter(this.mPagerAdapter);
        // Starts at index 0, which is the default storage, or the APK tab when no storage path was
        // found.
        this.mCurrentFragment = this.fragments.get(0);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float f, int i2) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageSelected(int i) {
                // Switching tabs clears the new tab's selection, so a selection never spans tabs.
                TransferFileSelectActivity.this.mCurrentFragment = TransferFileSelectActivity.this.fragments.get(i);
                TransferFileSelectActivity.this.mCurrentFragment.clearSelection();
                TransferFileSelectActivity.this.refreshState();
            }
        });
    }

    private void setupConfirmButton() {
        this.transferNextBtn = (TextView) findViewById(R.id.confirm_btn);
        // Disabled until a selection exists. updateConfirmButton keeps the count label and the
        // enabled state in step.
        this.transferNextBtn.setEnabled(false);
        this.transferNextBtn.setText(getText(R.string.action_send) + " (0)");
        this.transferNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With "iscontinue", the paths are appended to
                // FileTransferSendActivity.pendingPaths and RESULT_OK is returned. Otherwise the
                // send screen is started with the selected entries. Both paths finish this screen.
                if (TransferFileSelectActivity.this.iscontinue) {
                    FileTransferSendActivity.pendingPaths.addAll(TransferFileSelectActivity.this.buildSelectedPaths(TransferFileSelectActivity.this.mCurrentFragment.getSelectedFiles()));
                    TransferFileSelectActivity.this.setResult(-1, new Intent());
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
        ArrayList<String> arrayList = new ArrayList<>();
        // The list is held locked while it is read.
        synchronized (list) {
            for (FileEntry fileEntry : list) {
                if (fileEntry instanceof ApkFileItem) {
                    ApkFileItem apkFileItem = (ApkFileItem) fileEntry;
                    StringBuilder sb = new StringBuilder();
                    sb.append(apkFileItem.getAbsolutePath());
                    sb.append("\n");
                    sb.append(apkFileItem.getName());
                    sb.append(".apk");
                    arrayList.add(sb.toString());
                } else {
                    arrayList.add(fileEntry.getAbsolutePath());
                }
            }
        }
        return arrayList;
    }

    @Override
    public void onSelectionChanged(int i) {
        Logger.log(this.logTag, "TransferFileSelectActivity update confirmbth text");
        refreshState();
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the back press first, for example to go up a directory, and then the
        // state is refreshed. Otherwise the back stack is popped, or the exit dialog is shown when
        // the stack is empty.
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
        // If the default path is not in the list, the order is unchanged and nothing is added.
        if (paths.remove(defaultPath)) {
            paths.add(0, defaultPath);
        }
        return paths;
    }

    @Override
    protected void addMenuItems(List<ActionMenuItem> list) {
        // After selecting all, only "select none" stays visible. The item listeners return false.
        this.transferSelectpAllItem = new ActionMenuItem(R.drawable.toolbar_checkall, R.string.action_select_all).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                TransferFileSelectActivity.this.mCurrentFragment.selectAll();
                TransferFileSelectActivity.this.setMenuStateDefault(false, true, false);
                TransferFileSelectActivity.this.updateConfirmButton();
                return false;
            }
        });
        this.transferSelectnoneItem = new ActionMenuItem(R.drawable.toolbar_check_none, R.string.action_select_none).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                TransferFileSelectActivity.this.mCurrentFragment.clearSelection();
                TransferFileSelectActivity.this.setMenuStateDefault(true, false, false);
                TransferFileSelectActivity.this.updateConfirmButton();
                return false;
            }
        }).setVisible(false);
        this.transferSelectintervalItem = new ActionMenuItem(R.drawable.toolbar_check_interval, R.string.action_select_interval).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                TransferFileSelectActivity.this.mCurrentFragment.selectInterval();
                TransferFileSelectActivity.this.refreshState();
                return false;
            }
        }).setVisible(false);
        list.add(this.transferSelectpAllItem);
        list.add(this.transferSelectnoneItem);
        list.add(this.transferSelectintervalItem);
    }

    @Override
    protected void onResume() {
        // The current fragment's loader is reset before the superclass resumes, so its data is
        // loaded again when the screen comes back.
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
        if (menuItem.getItemId() == android.R.id.home) {
            showExitDialog();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * "Yes" restores the Wi-Fi configuration and then finishes the screen. "No" only closes the
     * dialog.
     */
    private void showExitDialog() {
        new ButtonDialog.AlertDialogBuilder(this).setTitle(R.string.message_hint).setMessage(getString(R.string.sender_back_msg)).setPositiveButton(R.string.confirm_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                FileSendView.restoreWifiConfig();
                TransferFileSelectActivity.this.finish();
            }
        }).setNegativeButton(R.string.confirm_no, null).show();
    }

    public void updateConfirmButton() {
        String charSequence = getText(R.string.action_send).toString();
        String str;
        boolean z = false;
        // With no current fragment, the button reads "(0)" and stays disabled.
        if (this.mCurrentFragment == null) {
            str = charSequence + " (0)";
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(charSequence);
            sb.append(" (");
            sb.append(String.valueOf(this.mCurrentFragment.getSelectedCount()));
            sb.append(")");
            str = sb.toString();
            if (this.mCurrentFragment.getSelectedCount() != 0) {
                z = true;
            }
        }
        this.transferNextBtn.setText(str);
        this.transferNextBtn.setEnabled(z);
    }

    public void updateMenuItems() {
        if (this.mCurrentFragment == null) {
            disableMenuItems(true);
            return;
        }
        int h = this.mCurrentFragment.getItemCount();
        int j = this.mCurrentFragment.getSelectedCount();
        boolean z = true;
        // Select all is visible while not every item is selected. Select none is visible while any
        // item is selected.
        boolean z2 = h != j;
        boolean z3 = j != 0;
        boolean g = this.mCurrentFragment.canSelectInterval();
        if (h == 0 || j != 0) {
            z = false;
        }
        setSelectMenuState(z2, z3, g, z);
    }

    public void setSelectMenuState(boolean z, boolean z2, boolean z3, boolean z4) {
        this.transferSelectpAllItem.setVisible(z);
        this.transferSelectnoneItem.setVisible(z2);
        this.transferSelectintervalItem.setVisible(z3);
        // Rebuilds the options menu so the visibility changes take effect.
        invalidateOptionsMenu();
    }

    public void setMenuStateDefault(boolean z, boolean z2, boolean z3) {
        setSelectMenuState(z, z2, z3, true);
    }

    public void disableMenuItems(boolean z) {
        this.transferSelectpAllItem.setVisible(false);
        this.transferSelectnoneItem.setVisible(false);
        this.transferSelectintervalItem.setVisible(false);
        invalidateOptionsMenu();
    }

    /**
     * Button first, then the menu items, both read from mCurrentFragment.
     */
    public void refreshState() {
        updateConfirmButton();
        updateMenuItems();
    }

    @Override
    public void onListChanged() {
        refreshState();
    }

    @Override
    protected boolean isActionMenuEnabled() {
        return true;
    }
}
