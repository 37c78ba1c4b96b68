/*
 * Shows one category of transferred files. setCategory decides which kind of holder is built when
 * holders are created: FileItem rows for music and videos, and ImageCheckItem cells for everything
 * else. Set the category and item size before the list first creates holders, because holders that
 * already exist are not rebuilt when either changes.
 */
package app.common;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.pelvorix.fs.FileEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The transferred files of one category: music (3) and videos (4) as rows, the others as grid
 * cells, pictures (2) square ones of the item size.
 */
public class ClassifyAdapter extends RecyclerView.Adapter<SelectableItem> {

    private static final int PICTURES = 2;
    private static final int MUSIC = 3;
    private static final int VIDEOS = 4;
    private final Activity activity;
    private final List<FileItem2> items = new ArrayList<>();
    private int category;
    private int itemSize;

    public ClassifyAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setItems(List<FileItem2> list) {
        items.clear();
        // A null list empties the adapter.
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setItemSize(int size) {
        itemSize = size;
    }

    public void removeItem(FileEntry entry) {
        items.remove(entry);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public SelectableItem onCreateViewHolder(ViewGroup parent, int viewType) {
        if (category == MUSIC || category == VIDEOS) {
            return new FileItem(activity);
        }
        SelectableItem item = new ImageCheckItem(activity);
        // An item size of zero or less keeps the cell's own layout params, so pictures are made
        // square only once setItemSize has a positive value.
        if (category == PICTURES && itemSize > 0) {
            item.itemView.setLayoutParams(new RecyclerView.LayoutParams(itemSize, itemSize));
        }
        return item;
    }

    @Override
    public void onBindViewHolder(SelectableItem holder, int position) {
        holder.bind(items.get(position));
    }
}
