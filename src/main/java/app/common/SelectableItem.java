/*
 * Base for recycler view holders with a check box: it inflates the given layout with the app's
 * themed inflater and makes the row full width. It then lets the subclass find its views,
 * including checkBox, and bind data to them.
 */
package app.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.pelvorix.android.pop.esclasses.ThemedInflater;

/**
 * A row or cell with a check box, made from its layout.
 */
public abstract class SelectableItem extends RecyclerView.ViewHolder {

    protected CheckBox checkBox;

    public SelectableItem(Context context, int layoutId) {
        // With a null parent, the layout's own root size is not applied, so the next line sets
        // full width and content height itself.
        super(ThemedInflater.from(context).inflate(layoutId, null));
        itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Runs inside the superclass constructor, before a subclass's field initializers. A field
        // a subclass both initializes in its declaration and sets in findViews ends up with the
        // initializer's value.
        findViews(itemView);
    }

    protected abstract void findViews(View view);

    public abstract void bind(Object data);
}
