/*
 * Wraps an inflated list row and caches each child view after its first lookup by id, so repeated
 * getView calls skip findViewById.
 */
package com.pelvorix.android.pop.app.premium;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A list row that remembers the views looked up in it.
 */
public class PremiumViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    private PremiumViewHolder(View itemView) {
        super(itemView);
    }

    public static PremiumViewHolder create(Context context, int layoutRes, ViewGroup parent) {
        // Inflates with attachToRoot false because RecyclerView attaches the row itself; the
        // parent still supplies the layout params.
        return new PremiumViewHolder(LayoutInflater.from(context).inflate(layoutRes, parent, false));
    }

    public View getView(int id) {
        View view = views.get(id);
        // An id with no matching view stores null, which reads back as a miss, so that id is
        // looked up again on every call.
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }
}
