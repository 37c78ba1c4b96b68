/*
 * Wraps DlnaController's cast with user messages: success names the device and failure shows a
 * fixed text.
 */
package com.pelvorix.android.dlna;

import android.widget.Toast;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.fs.FileEntry;

import app.common.DlnaDevice;
import app.common.PlayCallback;
import app.common.PlayTarget;

/**
 * Connects to a player by casting a file to it, and tells the user how that went.
 */
public class DlnaManager {

    private static final DlnaManager instance = new DlnaManager();

    public static DlnaManager getInstance() {
        return instance;
    }

    public void connect(final DlnaDevice device, FileEntry source, PlayTarget target) {
        // The callbacks run on the main thread, as DlnaController posts them there, so the toasts
        // can be shown directly.
        DlnaController.getInstance().playTo(device, source, target, new PlayCallback() {
            @Override
            public void onSuccess() {
                // The application context is used, so the message still shows if the screen that
                // started the cast has closed.
                FexApplication app = FexApplication.getInstance();
                ToastUtils.show(app, app.getString(R.string.dlna_play_to_success, device.getName()), Toast.LENGTH_SHORT);
            }

            @Override
            public void onFailure() {
                ToastUtils.show(FexApplication.getInstance(), R.string.dlna_play_to_failure, Toast.LENGTH_SHORT);
            }
        });
    }
}
