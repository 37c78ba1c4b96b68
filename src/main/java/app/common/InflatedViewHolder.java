/*
 * Inflates a themed layout as the row's itemView and hands it to the subclass's bindView from
 * inside the constructor.
 */
package app.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.pelvorix.android.pop.esclasses.ThemedInflater;

/**
 * A list row inflated from a layout; bindView finds its views before the subclass goes on.
 */
public abstract class InflatedViewHolder extends RecyclerView.ViewHolder {

    public InflatedViewHolder(Context context, int layoutId) {
        super(inflate(context, layoutId));
        // bindView runs before a subclass's own field initializers. A field that has an
        // initializer and is also set in bindView therefore ends up with the initializer's value.
        bindView(itemView);
    }

    private static View inflate(Context context, int layoutId) {
        // Inflated with no parent, so the XML root supplies no layout params; full-width,
        // wrap-height ones are set here.
        View view = ThemedInflater.from(context).inflate(layoutId, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    protected abstract void bindView(View layout);
}
