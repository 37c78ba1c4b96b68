/*
 * Turns a flat list of files into the rows of the recent-files log. buildRows puts the optional
 * slot view first, then walks the files in their given order and inserts a title row whenever the
 * title changes. Rows are a mixed list of View, String and FileEntry, and the class of each row
 * decides its view type, holder and binding. Any change of files or slot rebuilds every row and
 * redraws the whole list.
 */
package app.common;

import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.esclasses.ThemedInflater;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.FileEntry;
import com.pelvorix.fs.util.FsPathUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the recent-files log: files newest first, under a header for each run of files of
 * one day and one source, and the ad slot's view above them when one is set.
 */
public class LogPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_FILE = 0;
    private static final int TYPE_GROUP = 1;
    private static final int TYPE_SLOT = 2;

    private final List<FileEntry> items = new ArrayList<>();
    /** The rows: a FileEntry, a group title (String) or the slot's View. */
    private final List<Object> rows = new ArrayList<>();
    private View headerView;
    private final DailyReportBuilder names = new DailyReportBuilder();

    /**
     * Returns the live list; changing it directly does not rebuild the rows.
     */
    public List<FileEntry> getItems() {
        return items;
    }

    public void setItems(List<FileEntry> files) {
        items.clear();
        items.addAll(files);
        buildRows();
    }

    public void setHeaderView(View view) {
        headerView = view;
        buildRows();
    }

    private void buildRows() {
        rows.clear();
        if (headerView != null) {
            rows.add(headerView);
        }
        String last = null;
        for (FileEntry file : items) {
            String group = groupTitle(file);
            // Titles are compared only with the one before, so a source that returns after another
            // starts a second group. For example, files A and B from X today and C from Y today
            // give rows X title, A, B, Y title, C.
            if (!group.equals(last)) {
                rows.add(group);
                last = group;
            }
            rows.add(file);
        }
        notifyDataSetChanged();
    }

    private String groupTitle(FileEntry file) {
        // A path with no known source group is titled by its parent folder's name.
        String source = FileSearcher.groupOf(file.getPath());
        if (source.isEmpty()) {
            source = PathUtils.getName(PathUtils.getParentPath(file.getPath()));
        }
        // Rounded to whole days against now, so a file's title changes as days pass; the change
        // shows at the next rebuild.
        CharSequence day = DateUtils.getRelativeTimeSpanString(file.lastModified(),
                System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS);
        return names.resolveGroupName(source) + " · " + day;
    }

    @Override
    public int getItemViewType(int position) {
        Object row = rows.get(position);
        // Every row that is neither a file nor a title is the slot view.
        return row instanceof FileEntry ? TYPE_FILE : row instanceof String ? TYPE_GROUP : TYPE_SLOT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_SLOT) {
            // A bare FrameLayout holds the slot view, which is moved in at bind time.
            view = new android.widget.FrameLayout(parent.getContext());
        } else {
            view = ThemedInflater.from(parent.getContext()).inflate(
                    viewType == TYPE_GROUP ? R.layout.log_group_item : R.layout.file_list_item, parent, false);
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object row = rows.get(position);
        if (row instanceof View) {
            ViewGroup slot = (ViewGroup) holder.itemView;
            // A recycled slot is emptied first, and the view is taken from any earlier parent,
            // since a View that already has a parent cannot be added again.
            slot.removeAllViews();
            if (((View) row).getParent() != null) {
                ((ViewGroup) ((View) row).getParent()).removeView((View) row);
            }
            slot.addView((View) row);
            return;
        }
        if (row instanceof String) {
            ((TextView) holder.itemView).setText((String) row);
            return;
        }
        // File rows always show the generic file icon, along with size and the date and time of
        // last change.
        final FileEntry file = (FileEntry) row;
        ((ImageView) holder.itemView.findViewById(R.id.file_icon)).setImageResource(R.drawable.ic_file);
        ((TextView) holder.itemView.findViewById(R.id.file_name)).setText(file.getName());
        ((TextView) holder.itemView.findViewById(R.id.file_info)).setText(FsPathUtils.formatSize(file.length())
                + "  " + DateUtils.formatDateTime(holder.itemView.getContext(), file.lastModified(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap does nothing when no FileExplorerActivity instance exists.
                if (FileExplorerActivity.getInstance() != null) {
                    FileExplorerActivity.getInstance().openFile(file.getName(), file.getPath());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}
