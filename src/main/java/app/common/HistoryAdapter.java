/*
 * Puts one extra header row at position 0 in front of a TransferHistoryAdapter. For every later
 * position, the count, view type, creation and binding go to the group adapter with the position
 * lowered by one. The header is built in code as a row of five category cells, and each bind fills
 * its badges from newCounts. Tapping a cell records the open time in AppSettings and sends the
 * current view to that category's ClassifyFolder.
 */
package app.common;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.esclasses.ThemedInflater;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.topclassify.ClassifyFolder;

import java.util.HashMap;
import java.util.Map;

/**
 * The sender page's list: a row of the transfer categories, each with the number of files that
 * came in since it was last opened, above the history groups.
 */
public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept negative to stay apart from the group adapter's view types, which pass through
     * unchanged.
     */
    private static final int TYPE_HEADER = -1;
    /**
     * Index i is category i + 1 (1 apps through 5 other), and ClassifyFolder.TITLES is read with
     * the same index, so both arrays must keep this order.
     */
    private static final int[] ICONS = {R.drawable.ic_classify_apk, R.drawable.ic_classify_pic,
            R.drawable.ic_classify_music, R.drawable.ic_classify_video, R.drawable.format_folder};

    private final Activity activity;
    private TransferHistoryAdapter groupAdapter;
    private Map<Integer, Integer> newCounts = new HashMap<>();

    public HistoryAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Must be called before the list asks for its size or rows, since every method past the header
     * reads groupAdapter.
     */
    public void setGroupAdapter(TransferHistoryAdapter adapter) {
        groupAdapter = adapter;
        // Every change of the groups redraws the whole list, whose rows are shifted by the header.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Replaces the map without a redraw; the badges change when the header is next bound.
     */
    public void setNewCounts(Map<Integer, Integer> counts) {
        newCounts = counts;
    }

    @Override
    public int getItemCount() {
        return 1 + groupAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : groupAdapter.getItemViewType(position - 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != TYPE_HEADER) {
            return groupAdapter.onCreateViewHolder(parent, viewType);
        }
        LinearLayout header = new LinearLayout(activity);
        header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < ICONS.length; i++) {
            View cell = ThemedInflater.from(activity).inflate(R.layout.item_transfer_category, header, false);
            ((ImageView) cell.findViewById(R.id.category_icon)).setImageResource(ICONS[i]);
            ((TextView) cell.findViewById(R.id.category_name)).setText(ClassifyFolder.TITLES[i]);
            // Copied to a final local for the listener. For example, the third cell (i = 2) opens
            // category 3, music.
            final int category = i + 1;
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCategory(category);
                }
            });
            header.addView(cell);
        }
        return new RecyclerView.ViewHolder(header) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position > 0) {
            groupAdapter.onBindViewHolder(holder, position - 1);
            return;
        }
        ViewGroup header = (ViewGroup) holder.itemView;
        for (int i = 0; i < header.getChildCount(); i++) {
            // Child i holds category i + 1. A missing or zero count hides the badge, so its text
            // is not seen in that case.
            Integer count = newCounts.get(i + 1);
            TextView countView = header.getChildAt(i).findViewById(R.id.category_new_count);
            countView.setText(String.valueOf(count));
            countView.setVisibility(count != null && count > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /** Opens the category page; its files stop counting as new. */
    private void openCategory(int category) {
        // Stamping the current time makes later counts start from now, and removing the entry
        // hides the badge at the header's next bind. The activity must be a FileExplorerActivity
        // for the cast that follows.
        AppSettings.getInstance().setLastTransferTime(category, System.currentTimeMillis());
        newCounts.remove(category);
        ((FileExplorerActivity) activity).getCurrentView().navigateTo(
                new ClassifyFolder(category, activity.getString(ClassifyFolder.TITLES[category - 1])));
    }
}
