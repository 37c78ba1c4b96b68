/*
 * Draws one finder group as a title plus a grid of item cells built from nested horizontal
 * LinearLayouts. bindGroup stores the group and its index, sets the title and rebuilds the grid.
 * The cell layout is chosen by group type: checkbox cells for Additional, image cells with a
 * checkbox for AppCreated, and text cells for every other type. Every cell's click goes to
 * onItemClicked, which lets the group update its own state and then tells the adapter's listener
 * which group changed so that row can be redrawn. Clicks do nothing until a listener is set.
 */
package app.common;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.app.finder.data.FinderGroupData;
import com.pelvorix.android.pop.app.finder.data.FinderItemData;
import com.pelvorix.android.pop.app.finder.data.FinderItemLabel;
import com.pelvorix.android.util.ViewUtils;
import com.file.es.explorer.cleaner.manager.R;

import java.util.Collection;

public class FinderGroupViewHolder extends RecyclerView.ViewHolder {
    private Context context;
    private FinderGroupData group;
    private int groupIndex;
    private TextView titleView;
    private LinearLayout contentLayout;

    private FinderGroupAdapter.OnGroupChangedListener listener;

    /**
     * Pixel margin on all four sides of every cell and every filler cell, read from dp_5.
     */
    private int itemMargin;
    private int defaultMargin;

    /**
     * bindViews runs in the constructor, so the views and margins are ready before the first bind.
     */
    public FinderGroupViewHolder(Context context, View itemView) {
        super(itemView);

        this.context = context;
        bindViews();
    }

    public void setListener(FinderGroupAdapter.OnGroupChangedListener listener) {
        this.listener = listener;
    }

    public String getStringRes(int res) {
        return context.getString(res);
    }

    public int getDimenOffset(int res) {
        return context.getResources().getDimensionPixelOffset(res);
    }

    public void bindViews() {
        titleView = (TextView) ViewUtils.findView(itemView, R.id.finder_popview_item_title_tv);
        contentLayout = (LinearLayout) ViewUtils.findView(itemView, R.id.finder_popview_content_root_ll);

        itemMargin = getDimenOffset(R.dimen.dp_5);
        defaultMargin = getDimenOffset(R.dimen.dp_10);
    }


    /**
     * A non-null text wins; textRes is looked up only when text is null.
     */
    public String getItemText(FinderItemLabel item) {
        if (item.text != null) {
            return item.text;
        }
        return getStringRes(item.textRes);
    }

    public void bindGroup(FinderGroupData group, int groupIndex) {
        this.group = group;
        this.groupIndex = groupIndex;

        // The group is itself a label, so its title follows the same text-or-resource rule.
        titleView.setText(getItemText(group));

        addItems(group.getItems(), group.columns, group.type);
    }

    private void addItems(Collection<FinderItemData> items, int columns, FinderGroupData.GroupType type) {
        // Clears old cells first, since a recycled holder still holds the rows of the group it
        // showed before.
        contentLayout.removeAllViews();

        LinearLayout layout = null;
        int index = 0;
        for (FinderItemData item : items) {
            // A new row starts every "columns" items
            boolean addLayout = (index % columns == 0);
            if (addLayout) {
                layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.HORIZONTAL);
            }

            // Time, Size, Type and the default case all use text cells; only AppCreated and
            // Additional differ.
            switch (type) {
                case Time:
                case Size:
                    addTextItem(item, layout);
                    break;

                case AppCreated:
                    addImageItem(item, layout);
                    break;
                case Type:
                    addTextItem(item, layout);
                    break;
                case Additional:
                    addCheckBoxItem(item, layout);
                    break;
                default:
                    addTextItem(item, layout);
                    break;
            }

            // Only the row holding the last item is padded. Example: 5 items in 3 columns make
            // rows of 3 and 2; the fifth item pads the second row with one empty cell, so it also
            // has 3 equal slots.
            boolean addPadding = index == items.size() - 1;
            if (addPadding) {
                padLayout(layout, columns);
            }

            // A row is attached right after its first cell is added; later cells go into the same,
            // already attached layout object.
            if (addLayout) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                contentLayout.addView(layout, layoutParams);
            }

            index++;
        }
    }

    // Fills the last row with empty cells so its items keep the same width as in full rows
    private void padLayout(LinearLayout layout, int columns) {
        int count = layout.getChildCount();
        // Nothing to pad for a single column or a row that is already full.
        if (columns == 1 || count >= columns) {
            return;
        }

        for (int i = 0; i < columns - count; i++) {
            View view = new View(this.context);
            // Zero width with weight 1, and the same margins as real cells, make each filler take
            // exactly one cell's share of the row.
            LinearLayout.LayoutParams matchParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            matchParams.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);

            layout.addView(view, matchParams);
        }

    }

    /**
     * The group updates its state before the listener hears of it, so the redraw the listener
     * triggers shows the new state.
     */
    private void onItemClicked(FinderItemData item) {
        if (listener != null) {
            group.onItemClicked(item);
            listener.onGroupChanged(group, groupIndex);
        }
    }

    private void addCheckBoxItem(final FinderItemData item, LinearLayout layout) {
        View view = View.inflate(this.context, R.layout.finder_popview_content_item_checkbox, null);
        AppCompatCheckBox checkBox = (AppCompatCheckBox) ViewUtils.findView(view, R.id.finder_popview_content_item_acb);
        checkBox.setText(getItemText((FinderItemLabel) item));

        LinearLayout.LayoutParams matchParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        matchParams.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClicked(item);
            }
        });

        checkBox.setEnabled(item.isEnabled());
        checkBox.setChecked(item.isChecked());
        layout.addView(view, matchParams);
    }

    private void addTextItem(final FinderItemData item, LinearLayout layout) {
        View view = View.inflate(this.context, R.layout.finder_popview_content_item_text, null);
        TextView textView = (TextView) ViewUtils.findView(view, R.id.finder_popview_content_item_tv);
        textView.setText(getItemText((FinderItemLabel) item));

        LinearLayout.LayoutParams matchParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        matchParams.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClicked(item);
            }
        });

        // Text cells show an item's checked state as the view's selected state instead of through
        // a checkbox.
        textView.setEnabled(item.isEnabled());
        textView.setSelected(item.isChecked());
        layout.addView(view, matchParams);
    }


    private void addImageItem(final FinderItemData item, LinearLayout layout) {
        View view = View.inflate(this.context, R.layout.finder_popview_content_item_image, null);
        AppCompatCheckBox checkBox = (AppCompatCheckBox) ViewUtils.findView(view, R.id.finder_popview_content_item_image_checkbox);
        ImageView iconView = (ImageView) ViewUtils.findView(view, R.id.finder_popview_content_item_image_icon_iv);
        TextView messageView = (TextView) ViewUtils.findView(view, R.id.finder_popview_content_item_image_message);

        messageView.setText(getItemText((FinderItemLabel) item));

        LinearLayout.LayoutParams matchParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        matchParams.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClicked(item);
            }
        });

        // Runs after setOnClickListener, which makes the view clickable, so this setting is the
        // one that holds; a disabled item keeps its normal look but ignores taps.
        checkBox.setClickable(item.isEnabled());
        checkBox.setChecked(item.isChecked());
        layout.addView(view, matchParams);
    }
}
