/*
 * Shows a sort chooser as a grid of six cells in two rows of three, each cell standing for one
 * sort type. Clicking a cell looks up its sort type in a fixed position table, saves it to
 * AppSettings and reports it to the listener. The layout's fourth column and some other views are
 * hidden, so only the three-column grid remains.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.view.View;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.esclasses.ThemedInflater;
import com.pelvorix.android.util.ValuePair;
import com.file.es.explorer.cleaner.manager.R;

import java.util.LinkedList;
import java.util.List;

public class SortDialog extends ButtonDialog {
    /**
     * Shared by all instances. Positions and sort types do not match one-to-one: position 1
     * selects type 2, and position 3 selects type 1.
     */
    static List<ValuePair<Integer, Integer>> sortOptions = new LinkedList<ValuePair<Integer, Integer>>();
    private View sortView;
    private View firstRow;
    private View secondRow;
    private final int columns;
    private SortGridAdapter gridAdapter;

    public interface OnSortSelectedListener {
        void onSelected(int sort);
    }

    // grid position -> sort type
    static {
        sortOptions.add(new ValuePair<Integer, Integer>(0, 0));
        sortOptions.add(new ValuePair<Integer, Integer>(1, 2));
        sortOptions.add(new ValuePair<Integer, Integer>(2, 4));
        sortOptions.add(new ValuePair<Integer, Integer>(3, 1));
        sortOptions.add(new ValuePair<Integer, Integer>(4, 3));
        sortOptions.add(new ValuePair<Integer, Integer>(5, 5));
    }

    public SortDialog(Context context) {
        super(context);
        columns = 3;
        setTitle(R.string.action_sort);
        buildContent();
    }

    protected void buildContent() {
        View view = ThemedInflater.from(mContext)
                .inflate(R.layout.sort_dialog, null);
        view.findViewById(R.id.view).setVisibility(View.GONE);
        view.findViewById(R.id.sort_divider).setVisibility(View.GONE);
        sortView = view.findViewById(R.id.sort);
        // The layout has a fourth column in the title and in both rows; all three are hidden so
        // the grid matches columns = 3.
        View title_grid4 = sortView.findViewById(R.id.sort_title_panel).findViewById(R.id.grid4);
        title_grid4.setVisibility(View.GONE);
        View row1_grid4 = sortView.findViewById(R.id.row1).findViewById(R.id.grid4);
        row1_grid4.setVisibility(View.GONE);
        View row2_grid4 = sortView.findViewById(R.id.row2).findViewById(R.id.grid4);
        row2_grid4.setVisibility(View.GONE);
        firstRow = sortView.findViewById(R.id.row1);
        secondRow = sortView.findViewById(R.id.row2);

        gridAdapter = new SortGridAdapter(mContext);


        // Both rows are bound before setContentView, so every cell has its click handler when the
        // dialog first appears.
        bindRow(firstRow, 0);
        bindRow(secondRow, 1);
        setContentView(view);
    }

    private OnSortSelectedListener listener;

    public void setOnSortListener(OnSortSelectedListener listener) {
        this.listener = listener;
    }

    private void bindRow(View row, int rowIndex) {
        View grid1 = row.findViewById(R.id.grid1);
        // The row's first position is rowIndex * columns. Row 0 covers positions 0 to 2 and row 1
        // covers 3 to 5, matching the six entries of sortOptions.
        int col = rowIndex * columns;
        bindCell(grid1, col);

        View grid2 = row.findViewById(R.id.grid2);
        col = col + 1;
        bindCell(grid2, col);


        View grid3 = row.findViewById(R.id.grid3);
        col = col + 1;
        bindCell(grid3, col);

    }

    private void bindCell(View cell, int position) {
        final int p = position;
        // The adapter fills the existing cell view for this position, and the view it returns gets
        // the click handler.
        View view = gridAdapter.getView(position, cell, null);
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With no listener set, a click does not save the setting either, so
                // setOnSortListener must be called for the choice to take effect.
                if (listener != null) {
                    for (ValuePair<Integer, Integer> value : sortOptions) {
                        if (value.first == p) {
                            AppSettings.getInstance().setSortType(value.second);
                            listener.onSelected(value.second);
                            break;
                        }
                    }
                }
            }
        });
    }
}
