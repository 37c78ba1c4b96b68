package app.common;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.esclasses.ThemedInflater;
import com.pelvorix.fs.FileEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the recent-files log, one per file.
 */
public class LogPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<FileEntry> items = new ArrayList<>();

    public List<FileEntry> getItems() {
        return items;
    }

    public void setItems(List<FileEntry> files) {
        items.clear();
        items.addAll(files);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = ThemedInflater.from(parent.getContext()).inflate(R.layout.file_list_item, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView.findViewById(R.id.file_name)).setText(items.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
