/*
 * Shows a static help screen from dialog_device_intro that closes through its close image or the
 * back key, because a touch outside the dialog does not cancel it.
 */
package com.pelvorix.android.ui.dlna.dialog;

import android.content.Context;
import android.view.View;

import com.file.es.explorer.cleaner.manager.R;

import com.pelvorix.android.pop.esclasses.ThemedInflater;
import com.pelvorix.android.ui.dialog.ButtonDialog;

public class DeviceIntroDialog extends ButtonDialog {

    public DeviceIntroDialog(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        initViews(context);
        setCanceledOnTouchOutside(false);
        setCancelable(true);
    }

    private void initViews(Context context) {
        View view = ThemedInflater.from(context).inflate(R.layout.dialog_device_intro, null);
        setTitle(null);
        setContentView(view);

        // The close image is looked up in the inflated layout, so dialog_device_intro must contain
        // dialog_device_intro_img_close, or this line throws.
        view.findViewById(R.id.dialog_device_intro_img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
