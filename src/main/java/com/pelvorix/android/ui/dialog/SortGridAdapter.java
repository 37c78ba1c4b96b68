/*
 * Labels each sort cell by its row and marks the cell whose option in SortDialog.sortOptions
 * matches the sort type read from AppSettings.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.util.ValuePair;

/**
 * Fills the sort dialog's cells: the first row sorts up, the second down; the current sort is
 * marked.
 */
public class SortGridAdapter {

    private final int currentSort;

    public SortGridAdapter(Context context) {
        // Read once, so a sort change made after the adapter is built is not shown.
        currentSort = AppSettings.getInstance().getSortType();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = (TextView) convertView;
        // Positions 0 to 2 read ascending, 3 and up descending; convertView must be a TextView.
        cell.setText(position < 3 ? R.string.sort_ascending : R.string.sort_descending);
        for (ValuePair<Integer, Integer> option : SortDialog.sortOptions) {
            if (option.first == position) {
                cell.setSelected(option.second == currentSort);
            }
        }
        return cell;
    }
}
