/*
 * Shows a dialog that searches for DLNA devices, lists each one found, and passes a tapped device
 * to DlnaManager.connect together with the source entry and play target. The constructor builds
 * the views before it starts discovery, because the discovery callbacks write to the adapter,
 * progress bar and empty-text view. Discovery callbacks add devices to the adapter under the
 * adapter's lock and toggle the progress bar and the "no device" text. Dismissing the dialog in
 * any way stops discovery.
 */
package com.pelvorix.android.ui.dlna.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.file.es.explorer.cleaner.manager.R;

import com.pelvorix.android.dlna.DlnaManager;
import com.pelvorix.android.pop.app.log.WrapContentLinearLayoutManager;
import com.pelvorix.android.pop.esclasses.ThemedInflater;
import com.pelvorix.android.ui.dialog.ButtonDialog;
import com.pelvorix.fs.FileEntry;

import app.common.DensityUtils;
import app.common.DeviceAdapter;
import app.common.DeviceDiscovery;
import app.common.DlnaDevice;
import app.common.PlayTarget;

public class ChooseDeviceDialog extends ButtonDialog {

    private FileEntry source;
    private PlayTarget target;

    private DeviceDiscovery.DiscoveryListener discoveryListener;
    private DeviceDiscovery discovery;
    private DeviceAdapter adapter;
    private ProgressBar progressBar;
    private TextView emptyView;

    public ChooseDeviceDialog(Context context, FileEntry source, PlayTarget target) {
        super(context);
        this.source = source;
        this.target = target;
        init(context);
    }

    /**
     * The order matters: views first, then the dismiss hook, then discovery, so no callback can
     * run before its targets exist. A touch outside does not cancel the dialog, but the back key
     * does.
     */
    private void init(Context context) {
        initViews(context);

        setCanceledOnTouchOutside(false);
        setCancelable(true);

        // This runs for every kind of dismiss (close button, back key or dismiss()), so the search
        // stops when the dialog goes away. The null check covers a dismiss before startDiscovery
        // has assigned the field.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (discovery != null) {
                    discovery.stop();
                }
            }
        });

        startDiscovery();
    }

    private void initViews(Context context) {
        View view = ThemedInflater.from(context).inflate(R.layout.dialog_choose_device, null);
        setTitle(null);
        setContentView(view);

        ImageView imageHelp = (ImageView) findViewById(R.id.dialog_choose_device_more);
        Drawable drawable = DensityUtils.tintDrawable(mContext.getResources().getDrawable(R.drawable.toolbar_property), mContext.getResources().getColor(R.color.c_2274e6));
        imageHelp.setImageDrawable(drawable);
        // The help dialog opens on top of this one, and this dialog and its running discovery stay
        // as they are.
        imageHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DeviceIntroDialog(mContext).show();
            }
        });

        ImageView imageClose = (ImageView) findViewById(R.id.dialog_choose_device_close);
        imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progress_device);
        emptyView = (TextView) findViewById(R.id.no_device);

        RecyclerView devicesView = (RecyclerView) view.findViewById(R.id.recyclerview_choose_devices);
        devicesView.setLayoutManager(new WrapContentLinearLayoutManager(mContext));
        // The adapter starts with no devices; onDeviceFound is what fills it.
        adapter = new DeviceAdapter(mContext, 0);
        devicesView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter.setOnItemClickListener(new DeviceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                DlnaDevice device = adapter.getItem(position);
                // A tap is ignored when no source entry was given or when the adapter returns no
                // item for that position. This handler does not dismiss the dialog itself.
                if (source != null && device != null) {
                    DlnaManager.getInstance().connect(device, source, target);
                }
            }
        });
    }

    /**
     * Each call builds a new listener and a new DeviceDiscovery, and keeps both in fields so the
     * dismiss hook can stop that same instance.
     */
    private void startDiscovery() {
        discoveryListener = new DeviceDiscovery.DiscoveryListener() {
            @Override
            public void onDeviceFound(DlnaDevice device) {
                addDevice(device);
                hideEmpty();
            }

            @Override
            public void onDiscoveryStarted() {
                showProgress();
                hideEmpty();
            }

            @Override
            public void onDiscoveryFinished() {
                hideProgress();
                if (adapter != null) {
                    synchronized (adapter) {
                        if (adapter.getItemCount() == 0) {
                            showEmpty();
                        } else {
                            hideEmpty();
                        }
                    }
                }
            }
        };
        discovery = new DeviceDiscovery(discoveryListener);
        discovery.start();
    }

    private void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void showEmpty() {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void hideEmpty() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * This locks the adapter so that additions and the final count check in onDiscoveryFinished
     * never overlap.
     */
    private void addDevice(DlnaDevice device) {
        if (adapter != null) {
            synchronized (adapter) {
                adapter.addItem(device);
            }
        }
    }
}
