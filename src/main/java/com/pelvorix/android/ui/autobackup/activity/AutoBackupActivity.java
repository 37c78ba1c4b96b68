/*
 * A single content frame hosts one BaseFolderView at a time, and showMode releases the old page
 * before building the new one. The stored mode is saved across recreation, along with the page's
 * own state in AutoBackupState, which is cleared only when the activity finishes. Back goes to the
 * page first, then from a chooser to the folder list, and otherwise closes. Drive folders are
 * picked and created through GDrive, and the chosen path goes to AppSettings.
 */
package com.pelvorix.android.ui.autobackup.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import app.common.ActionMenuItem;
import app.common.AutoBackupStore;
import app.common.BaseActivity;
import app.common.FolderPickerDialog;
import app.common.PremiumDialog;
import app.common.PremiumFeatureManager;
import app.common.PremiumStatus;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.netdisk.GDrive;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.app.premium.PremiumInfo;
import com.pelvorix.android.pop.app.premium.PremiumStore;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.statistics.TraceRoute;
import com.pelvorix.android.ui.dialog.NetDiskBackupDialog;
import com.pelvorix.android.view.AutoBackupChooserView;
import com.pelvorix.android.view.AutoBackupPathView;
import com.pelvorix.android.view.BaseFolderView;
import com.pelvorix.fs.FileEntry;

import java.io.IOException;
import java.util.List;

/**
 * The auto-backup screen. It shows one page by mode: the chosen folders (1), the folder browser
 * opened from them (2) or as the page itself (5), both AutoBackupPathView, and the picture (3) or
 * video (4) folders to check (AutoBackupChooserView). Its menu opens the chooser pages and the
 * backup folder on the drive. A user who does not own auto backup is offered it on opening.
 */
public class AutoBackupActivity extends BaseActivity {

    private BaseFolderView page;
    private int mode;

    /** Mode 0 is the folder list, or while no folder is chosen, the folder browser. */
    public static void start(Context context, int mode, String source) {
        // Logged before the start, tagged with the caller's source.
        StatisticsManager.getInstance().onEvent("auto_backup_open", source);
        Intent intent = new Intent(context, AutoBackupActivity.class).putExtra("mode", mode);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-activity context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_backup);
        // A recreated activity restores its own resolved mode rather than the intent's; if the
        // user moved from 1 to 3 before a rotation, 3 comes back.
        showMode(savedInstanceState != null ? savedInstanceState.getInt("mode") : getIntent().getIntExtra("mode", 0));
        // The offer happens only on first creation, not after recreation; runWhenReady defers the
        // check until PremiumFeatureManager is ready.
        if (savedInstanceState == null) {
            PremiumFeatureManager.getInstance().runWhenReady(new Runnable() {
                @Override
                public void run() {
                    if (!PremiumFeatureManager.getInstance().hasFeature("autobackup")) {
                        showPremiumDialog();
                    }
                }
            });
        }
    }

    private void showPremiumDialog() {
        PremiumDialog dialog = new PremiumDialog(this, TraceRoute.create("autobackup"), 2);
        PremiumStatus status = PremiumStore.getInstance().getStatus();
        // Preselects the first plus product when the status is a PremiumInfo that lists any;
        // otherwise the dialog keeps its default.
        if (status instanceof PremiumInfo && !((PremiumInfo) status).plusSkus.isEmpty()) {
            dialog.setProduct(((PremiumInfo) status).plusSkus.get(0));
        }
        dialog.show();
    }

    public void showMode(int mode) {
        if (page != null) {
            // The old page is released before it is replaced.
            page.onRelease();
        }
        if (mode == 0) {
            // Mode 0 resolves here: no entries of type 4 gives 5, otherwise 1. The resolved value
            // is the one saved.
            mode = AutoBackupStore.getInstance(this).getEntries(4).isEmpty() ? 5 : 1;
        }
        this.mode = mode;
        // Modes 3 and 4 are the choosers; 1, 2, 5 and any other value go to the path view.
        page = mode == 3 || mode == 4 ? new AutoBackupChooserView(this, mode) : new AutoBackupPathView(this, mode);
        ViewGroup frame = findViewById(R.id.content_frame);
        frame.removeAllViews();
        frame.addView(page.getView());
    }

    @Override
    protected void addMenuItems(List<ActionMenuItem> items) {
        addMenuItem(items, R.string.auto_backup_picture_folders, 3);
        addMenuItem(items, R.string.auto_backup_video_folders, 4);
        addMenuItem(items, R.string.auto_backup_target, 0);
    }

    private void addMenuItem(List<ActionMenuItem> items, int titleRes, final int mode) {
        items.add(new ActionMenuItem(0, titleRes).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // In the menu, 0 marks the drive target picker, not a page mode.
                if (mode == 0) {
                    showTargets();
                } else {
                    showMode(mode);
                }
                return true;
            }
        }));
    }

    /** The drive's folders with the backup folder marked: a tap makes one the backup folder. */
    private void showTargets() {
        // The folders are listed on the calling thread before the dialog opens.
        final List<FileEntry> folders = GDrive.getInstance(this).listFolders();
        final FolderPickerDialog dialog = new FolderPickerDialog(this, folders);
        dialog.setListener(new FolderPickerDialog.SelectionListener() {
            @Override
            public void onAddClick() {
                showNewTarget(folders);
            }

            @Override
            public void onSelected(int index, String path) {
                // The tapped path becomes the backup folder at once.
                AppSettings.getInstance().setNetDiskBackupPath(path);
            }
        });
        dialog.show();
    }

    /**
     * Makes a backup folder on the drive. On an empty drive it is named, and becomes the backup
     * folder if set as default; else it goes into the folder picked from the list and becomes the
     * backup folder, an empty name leaving the picked folder itself.
     */
    private void showNewTarget(List<FileEntry> folders) {
        String title = getString(R.string.auto_backup_new_folder);
        // On an empty drive the dialog proposes the name AutoBackup; otherwise it starts empty and
        // lists the folders to pick from.
        NetDiskBackupDialog dialog = folders.isEmpty() ? new NetDiskBackupDialog(this, title, "AutoBackup")
                : new NetDiskBackupDialog(this, title, "", folders);
        dialog.setListener(new NetDiskBackupDialog.OnBackupConfirmListener() {
            @Override
            public void onConfirm(String path, FileEntry target, boolean setAsDefault) {
                // With no target the folder goes under the drive root GDrive.SCHEME; otherwise it
                // goes under the target's path plus a slash.
                String parent = target == null ? GDrive.SCHEME : target.getPath() + "/";
                try {
                    String folder = path.isEmpty() ? target.getPath()
                            : GDrive.getInstance(AutoBackupActivity.this).createFolder(parent + path.replaceAll("^/+", "")).getPath();
                    // With a picked target the path is always saved; at the root it is saved only
                    // when set as default.
                    if (setAsDefault || target != null) {
                        AppSettings.getInstance().setNetDiskBackupPath(folder);
                    }
                } catch (IOException | IllegalArgumentException e) {
                    // Both failure kinds end in the same toast, and no setting changes.
                    Toast.makeText(AutoBackupActivity.this, R.string.auto_backup_folder_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // The page gets back first; if it consumes it, nothing else happens.
        if (page.canHandleBack()) {
            return;
        }
        if (page instanceof AutoBackupChooserView) {
            // From a chooser, back returns to the folder list instead of closing.
            showMode(1);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mode", mode);
        // The page's own state goes to AutoBackupState.create(), not into outState.
        page.saveState(AutoBackupState.create());
    }

    @Override
    protected void onDestroy() {
        page.onRelease();
        if (isFinishing()) {
            // Only a final finish clears the saved page state; a recreation keeps it for the new
            // page.
            AutoBackupState.clear();
        }
        super.onDestroy();
    }
}
