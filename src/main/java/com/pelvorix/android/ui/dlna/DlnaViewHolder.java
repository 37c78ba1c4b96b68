/*
 * Binds a home row to the player DlnaCore reports as current, and refreshes it whenever a player
 * is added or changed. The listener is registered only while the row is attached to a window.
 * Attaching also rebinds, so the row catches up on changes missed while it was detached. Every
 * refresh reads DlnaCore afresh, which is why bindData ignores its argument.
 */
package com.pelvorix.android.ui.dlna;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.ui.dlna.dialog.ConnectDeviceDialog;
import com.pelvorix.dlna.core.DlnaCore;

import app.common.DlnaDevice;
import app.common.DlnaListener;
import app.common.InflatedViewHolder;

/**
 * The home row of the player last found or cast to: its name and state; a tap opens its details.
 * The row is empty while no player is known, and follows the players while it is on screen.
 */
public class DlnaViewHolder extends InflatedViewHolder {

    private final Context context;
    private View rowView;
    private TextView nameView;
    private TextView stateView;

    private final DlnaListener listener = new DlnaListener() {
        @Override
        public void onDeviceChanged(DlnaDevice device) {
            bindData(null);
        }

        @Override
        public void onDeviceAdded(DlnaDevice device) {
            bindData(null);
        }
    };

    public DlnaViewHolder(Context context) {
        super(context, R.layout.home_dlna_item);
        this.context = context;
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                DlnaCore.getInstance().addListener(listener);
                bindData(null);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Removing on detach stops updates to a row that is off screen.
                DlnaCore.getInstance().removeListener(listener);
            }
        });
    }

    @Override
    protected void bindView(View layout) {
        rowView = layout.findViewById(R.id.home_dlna_row);
        nameView = layout.findViewById(R.id.home_dlna_name);
        stateView = layout.findViewById(R.id.home_dlna_state);
    }

    /** Shows the player DlnaCore knows; data is not used. */
    public void bindData(Object data) {
        final DlnaDevice device = DlnaCore.getInstance().getCurrentDevice();
        // With no current player the whole row is hidden and the rest is skipped.
        rowView.setVisibility(device == null ? View.GONE : View.VISIBLE);
        if (device == null) {
            return;
        }
        nameView.setText(device.getName());
        // The state reads playing when isOn, else ready when isActive, else offline; a player that
        // is on shows playing whatever isActive says.
        stateView.setText(device.isOn() ? R.string.dlna_state_playing
                : device.isActive() ? R.string.dlna_state_ready : R.string.dlna_state_offline);
        // The click listener is replaced on every bind and keeps the player read this time, so the
        // dialog opens for the player shown.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ConnectDeviceDialog(context, device).show();
            }
        });
    }
}
