/*
 * Wraps a dialog that lists the saved window paths and lets the user add a new one. The adapter
 * talks back to this dialog through a Handler: one message refreshes the list view, and another
 * asks to add a path. Clicking the first group opens a folder chooser. A chosen folder is added
 * through addWindow(), which normalizes the path, enforces a limit of 12 and rejects duplicates,
 * then writes the list back to AppSettings.
 */
package com.pelvorix.android.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.pelvorix.android.pop.AppConfig;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.StoragePaths;
import com.pelvorix.android.pop.esclasses.ThemedInflater;
import com.pelvorix.android.ui.adapter.WindowListAdapter;
import com.pelvorix.android.ui.view.NaviListView;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.widget.FileChooserDialog;
import com.pelvorix.fs.FileEntry;
import com.pelvorix.fs.FileFilter;
import com.file.es.explorer.cleaner.manager.R;

import java.util.List;
import java.util.Map;

public class WindowListDialog {
    private Context context;
    private ButtonDialog dialog;

    WindowListAdapter adapter;

    public WindowListDialog(Context context, Map<String, String> windowMap, Map<String, Integer> iconMap) {
        this.context = context;
        buildView(windowMap, iconMap);
    }

    private void buildView(Map<String, String> windowMap, Map<String, Integer> iconMap) {
        View view = ThemedInflater.from(context).inflate(R.layout.window_list_dialog, null);

        final NaviListView listView = (NaviListView) view.findViewById(R.id.listview);

        // No looper is passed, so the Handler uses the looper of the thread that builds this
        // dialog, and that thread must have one.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                // Message 1 refreshes the list only when arg2 is 0. Message 2 carries the path to
                // add in obj, and the adapter reloads only if the add succeeded.
                switch (message.what) {
                    case 1:
                        if (message.arg2 == 0) {
                            listView.refreshList();
                        }
                        break;
                    case 2:
                        String path = (String) message.obj;
                        if (addWindow(path)) {
                            adapter.refresh();
                        }
                }
            }
        };

        adapter = new WindowListAdapter(context, handler, windowMap, iconMap);
        listView.setAdapter(adapter);
        listView.setItemsCanFocus(true);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Only the first group opens the chooser; other groups just get the default click
                // handling.
                if (groupPosition == 0) {
                    final boolean showHidden = AppSettings.getInstance().isShowHiddenFiles();
                    FileFilter filter = new FileFilter() {
                        @Override
                        public boolean accept(FileEntry file) {
                            // Keeps directories only, and drops names starting with "." unless
                            // hidden files are shown in settings.
                            return (!file.getName().startsWith(".") || showHidden) && file.getFileType().isDirectory();
                        }
                    };
                    // The mode is -1 unless AppConfig.useAltChooserMode selects -2, and it is
                    // passed to both the constructor and setMode.
                    int sortMode = -1;
                    if (AppConfig.useAltChooserMode) {
                        sortMode = -2;
                    }
                    final FileChooserDialog dialog = new FileChooserDialog((Activity)context, StoragePaths.getDefaultPath(), filter, sortMode);
                    dialog.setShowFiles(false);
                    dialog.setFolderOnly(true);
                    dialog.setNegativeButton(context.getString(R.string.confirm_cancel), null);
                    dialog.setMode(sortMode);
                    dialog.setTitle(context.getString(R.string.dialog_extract_choice_choose));
                    dialog.setPositiveButton(context.getString(R.string.confirm_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface chooser, int which) {
                            String path = dialog.getCurrentDirectory().getAbsolutePath();
                            // The chooser and this dialog close only when the path was added. If
                            // the path is rejected, addWindow shows a toast and both dialogs stay
                            // open.
                            if (addWindow(path)) {
                                chooser.dismiss();
                                dismiss();
                            }
                        }
                    });
                    dialog.show();
                }

                // Returning false lets the list expand or collapse the group as usual, group 0
                // included.
                return false;
            }
        });

        dialog = new ButtonDialog.AlertDialogBuilder(context).setView(view).setTitle(R.string.default_window_title).create();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean addWindow(String path) {
        if (path == null) {
            return false;
        } else {
            // Appends "/" unless the path is special or already ends in "/" or "#". For example,
            // "/sdcard/Download" becomes "/sdcard/Download/", so it matches an entry already saved
            // with the slash.
            if (!PathUtils.isSpecialPath(path) && !path.endsWith("/") && !path.endsWith("#")) {
                path = path + "/";
            }

            List windowList = AppSettings.getInstance().getWindowPaths();
            // The count check runs before the duplicate check, so a full list reports the limit
            // even for a path already in it.
            if (windowList.size() >= 12) {
                ToastUtils.show(context, R.string.toast_invalid_window_count, Toast.LENGTH_LONG);
                return false;
            } else if (windowList.contains(path)) {
                ToastUtils.show(context, R.string.msg_window_exists, Toast.LENGTH_LONG);
                return false;
            } else {
                // The path is added to the list that AppSettings returned, and the whole list is
                // then saved back through setWindowPaths.
                windowList.add(path);
                AppSettings.getInstance().setWindowPaths(windowList);
                return true;
            }
        }
    }
}
