/*
 * Callback types and a row holder shared by pages whose rows can be checked; the page's adapter
 * binds ViewHolder rows and passes taps, long presses and check changes on to these listeners.
 */
package com.pelvorix.android.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.file.es.explorer.cleaner.manager.R;

import java.util.List;

/**
 * The listeners and row holder of a list page whose rows can be checked (see BaseFolderView).
 */
public class FeaturedGridViewWrapper {

    public interface OnItemClickListener {
        void onItemClick(RecyclerView listView, View view, int position);
    }

    public interface OnItemLongClickListener {
        /**
         * Returns whether the press is consumed; longClick marks it as a long press, and checked
         * gives the row's current state.
         */
        boolean onItemLongClick(RecyclerView listView, View view, int position, boolean longClick, boolean checked);
    }

    /** Told the selected entries whenever the user checks or unchecks one. */
    public interface OnDataChangedListener<T> {
        void onChanged(List<T> items);
    }

    /** A row: its check box (absent from rows that cannot be checked) and the view it paints. */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final CheckBox checkBox;
        public final View contentView;

        public ViewHolder(View view) {
            super(view);
            // Looked up once per holder; it is null when the row layout has no file_check view.
            checkBox = view.findViewById(R.id.file_check);
            contentView = view;
        }
    }

    /** An item of a grid page other than a file. */
    public static class GridItem {
    }
}
