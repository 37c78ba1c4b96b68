/*
 * Shows the details and actions of one DLNA device through a CastDialogAdapter, which calls
 * onAction to close the dialog. The statistics event is logged when the dialog is constructed. On
 * dismiss, if the device is still not connected, a device option for its UDN is set to true in
 * AppSettings2.
 */
package com.pelvorix.android.ui.dlna.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.file.es.explorer.cleaner.manager.R;

import com.pelvorix.android.pop.app.log.WrapContentLinearLayoutManager;
import com.pelvorix.android.pop.AppSettings2;
import com.pelvorix.android.pop.esclasses.ThemedInflater;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.dialog.ButtonDialog;

import app.common.CastDialogAdapter;
import app.common.DlnaDevice;

public class ConnectDeviceDialog extends ButtonDialog implements CastDialogAdapter.OnActionListener {

    private DlnaDevice device;

    public ConnectDeviceDialog(Context context, DlnaDevice device) {
        super(context);
        this.device = device;
        init(context);
    }

    private void init(Context context) {
        initViews(context);

        setCanceledOnTouchOutside(false);
        setCancelable(true);

        // This runs after every dismiss, including the one from onAction, and it reads device, so
        // the constructor needs a non-null device. A device that ended up connected leaves the
        // setting untouched.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!device.isConnected()) {
                    AppSettings2.getInstance().setDeviceOption(device.getUdn(), true);
                }
            }
        });

        // The event is counted when the dialog is constructed, whether or not show() is called
        // later.
        StatisticsManager.getInstance().onEvent("connect_device_dialog_show");
    }

    private void initViews(Context context) {
        View view = ThemedInflater.from(context).inflate(R.layout.dialog_connect_device, null);
        setTitle(null);
        setContentView(view);

        RecyclerView deviceView = (RecyclerView) view.findViewById(R.id.recyclerview_home_device_detail);
        deviceView.setLayoutManager(new WrapContentLinearLayoutManager(mContext));
        deviceView.setAdapter(new CastDialogAdapter(mContext, this, device));
    }

    /**
     * Called back by CastDialogAdapter, so any adapter action closes the dialog and runs the
     * dismiss hook above.
     */
    @Override
    public void onAction() {
        dismiss();
    }
}
