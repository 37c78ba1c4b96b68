/*
 * Flattens the analysis cards into one RecyclerView list in which each AnalysisItem is followed by
 * its Row objects; headers get view type 0 and rows type 1. Every change to the cards (setItems,
 * updateItem, appendItems, clear) rebuilds that flat list and notifies the whole data set. Rows
 * take an icon from their category, local pictures also get a thumbnail, and a tap records a click
 * event before handing the row to the hosting FileExplorerActivity.
 */
package app.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.esclasses.ThemedInflater;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.util.FsPathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The analysis results: a card per step, its title and total, then its lines. A tap on a line
 * opens its file, or the category or page its path names.
 */
public class AnalysisAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Parallel to ICONS: a category's index here picks its icon, and index 0 (pictures) also
     * decides which rows get a thumbnail.
     */
    private static final List<String> CATEGORIES = Arrays.asList("pic://", "music://", "video://", "book://", "apk://");
    private static final int[] ICONS = {R.drawable.ic_classify_pic, R.drawable.ic_classify_music,
            R.drawable.ic_classify_video, R.drawable.ic_classify_book, R.drawable.ic_classify_apk};

    /** Where the page was opened from, for the click events. */
    public String openFrom;
    private final Context context;
    /**
     * The cards in display order. rebuild derives lines from this list, so it must run after every
     * change to it.
     */
    private final List<AnalysisItem> items = new ArrayList<>();
    /** Each card followed by its rows. */
    private final List<Object> lines = new ArrayList<>();
    private String category;

    public AnalysisAdapter(Context context) {
        this.context = context;
    }

    /**
     * The results are copied, so later changes to the passed list reach the adapter only through
     * another call.
     */
    public void setItems(CopyOnWriteArrayList<AnalysisItem> results) {
        items.clear();
        items.addAll(results);
        rebuild();
    }

    /** Names what the cards show, for the click events. */
    public void setCategory(String category, boolean refresh) {
        this.category = category;
        if (refresh) {
            notifyDataSetChanged();
        }
    }

    /** Puts the card in place of the one from the same step, or adds it. */
    public void updateItem(AnalysisItem item) {
        if (item == null) {
            return;
        }
        int index = 0;
        // Cards are matched by step id rather than by identity, so a step's newer result replaces
        // its older card and keeps that card's position.
        while (index < items.size() && items.get(index).id != item.id) {
            index++;
        }
        if (index < items.size()) {
            items.set(index, item);
        } else {
            items.add(item);
        }
        rebuild();
    }

    public void appendItems(Object[] nodes) {
        for (Object node : nodes) {
            if (node instanceof AnalysisItem) {
                items.add((AnalysisItem) node);
            }
        }
        rebuild();
    }

    public void clear() {
        items.clear();
        rebuild();
    }

    /** The page is gone: previews held back for a fling are let go. */
    public void onDetach() {
        ThumbnailLoader.getInstance().setPaused(false);
    }

    /**
     * Example: card A with two rows and card B with none give lines [A, a1, a2, B], which is four
     * positions.
     */
    private void rebuild() {
        lines.clear();
        for (AnalysisItem item : items) {
            lines.add(item);
            lines.addAll(item.rows);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return lines.get(position) instanceof AnalysisItem ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return lines.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == 0 ? R.layout.analysis_card_header : R.layout.analysis_card_row;
        return new RecyclerView.ViewHolder(ThemedInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        Object line = lines.get(position);
        if (line instanceof AnalysisItem) {
            AnalysisItem item = (AnalysisItem) line;
            ((TextView) view.findViewById(R.id.analysis_card_title)).setText(item.title);
            ((TextView) view.findViewById(R.id.analysis_card_summary)).setText(summary(item.count, item.size));
            return;
        }
        final AnalysisItem.Row row = (AnalysisItem.Row) line;
        String rowCategory = PathUtils.isLocalPath(row.path) ? FileSystemManager.getCategory(row.name) : row.path;
        int index = CATEGORIES.indexOf(rowCategory);
        ImageView icon = view.findViewById(R.id.analysis_row_icon);
        icon.setImageResource(index < 0 ? R.drawable.ic_file : ICONS[index]);
        // Views are recycled between rows, so the tag is reset on every bind.
        icon.setTag(null);
        if (index == 0 && PathUtils.isLocalPath(row.path)) {
            ThumbnailLoader.getInstance().load(row.path, icon);
        }
        ((TextView) view.findViewById(R.id.analysis_row_name)).setText(row.name);
        // A local file, or a row with no count, shows its size alone. Any other row shows count
        // and size through the plural string.
        boolean single = PathUtils.isLocalPath(row.path) || row.count == 0;
        ((TextView) view.findViewById(R.id.analysis_row_detail)).setText(
                single ? FsPathUtils.formatSize(row.size) : summary(row.count, row.size));
        // Rows with no path get no click listener, which also clears one left on a recycled view.
        view.setOnClickListener(row.path == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(row);
            }
        });
    }

    /**
     * The count picks the plural form and is also the first format argument; the formatted size is
     * the second.
     */
    private String summary(int count, long size) {
        return context.getResources().getQuantityString(R.plurals.analysis_card_summary, count, count,
                FsPathUtils.formatSize(size));
    }

    private void open(AnalysisItem.Row row) {
        StatisticsManager.getInstance().onEvent("analysis_result_click", category + "/" + openFrom);
        if (!(context instanceof FileExplorerActivity)) {
            return;
        }
        FileExplorerActivity explorer = (FileExplorerActivity) context;
        // A local path that is not a directory opens as a file, and so does one that no longer
        // exists. Folders and non-local paths such as categories go to openPath.
        if (PathUtils.isLocalPath(row.path) && !new File(row.path).isDirectory()) {
            explorer.openFile(row.name, row.path);
        } else {
            explorer.openPath(row.path);
        }
    }
}
