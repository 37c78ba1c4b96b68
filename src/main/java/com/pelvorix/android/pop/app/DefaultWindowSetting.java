/*
 * Maps each storage root, with "/" appended, to its display name and icon, and hands both maps to
 * WindowListDialog. The activity finishes when the dialog closes, so the screen lives only as long
 * as the dialog.
 */
package com.pelvorix.android.pop.app;

import android.content.DialogInterface;
import android.os.Bundle;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.AppConfig;
import com.pelvorix.android.pop.esclasses.BaseActivity;
import com.pelvorix.android.ui.dialog.WindowListDialog;
import com.pelvorix.android.util.PathUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets the folders the explorer opens as windows when it starts, in WindowListDialog.
 */
public class DefaultWindowSetting extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Storage roots show under their names and with the storage icon.
        Map<String, String> windowMap = new HashMap<>();
        Map<String, Integer> iconMap = new HashMap<>();
        for (String root : PathUtils.getStoragePaths()) {
            // The "/" is appended so the keys have the same form as the stored window paths, which
            // end with "/". For example, "/storage/emulated/0" becomes "/storage/emulated/0/".
            windowMap.put(root + "/", AppConfig.getStorageName(root));
            iconMap.put(root + "/", R.drawable.ic_arrow_more_new);
        }
        WindowListDialog dialog = new WindowListDialog(this, windowMap, iconMap);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                finish();
            }
        });
        // The activity shows only the dialog; its dismiss listener finishes the activity,
        // whichever way the dialog is closed.
        dialog.show();
    }
}
