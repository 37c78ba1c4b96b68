package com.pelvorix.android.ui.dlna;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The home row of a DLNA player; the home page adds no such row until players can be found.
 */
public class DlnaViewHolder extends RecyclerView.ViewHolder {

    public DlnaViewHolder(View itemView) {
        super(itemView);
    }

    public void bindData(Object data) {
        itemView.setVisibility(data == null ? View.GONE : View.VISIBLE);
    }
}
