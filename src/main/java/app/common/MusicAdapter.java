package app.common;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.fs.FileEntry;
import com.pelvorix.fs.util.FsPathUtils;
import com.file.es.explorer.cleaner.manager.R;

import java.text.SimpleDateFormat;

public class MusicAdapter extends FileListBaseAdapter {
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public MusicAdapter(Context context, Handler handler) {
        this(context, handler, "music://");
    }

    /** Lists another category path in the same rows. */
    public MusicAdapter(Context context, Handler handler, String path) {
        super(context, handler);
        // Loads the given path through the base class as soon as the adapter is built.
        this.openPath(path, false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createHolder(parent, viewType);
    }

    public MusicHolder createHolder(ViewGroup parent, int type) {
        View item = LayoutInflater.from(this.context).inflate(R.layout.item_music, parent, false);
        return new MusicHolder(item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final MusicHolder fileHolder = (MusicHolder) viewHolder;
        final FileEntry entry = this.getItem(position);
        if (entry == null) {
            return;
        } else {
            ThumbnailLoader.loadIcon(entry, fileHolder.icon);
            fileHolder.nameView.setText(entry.getName());
            // Shows the formatted length for every entry, with no folder case.
            fileHolder.sizeView.setText(FsPathUtils.formatSize(entry.length()));
            String date = this.dateFormat.format(entry.lastModified());
            fileHolder.dateView.setText(date);
            fileHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection lives in the base class. The position given to clickListener is
                    // the one captured when the row was bound.
                    if (MusicAdapter.this.isSelected(entry)) {
                        MusicAdapter.this.deselect(entry);
                    } else {
                        MusicAdapter.this.select(entry);
                    }

                    if (MusicAdapter.this.clickListener != null) {
                        MusicAdapter.this.clickListener.onItemClick(fileHolder.itemView, position);
                    }

                }
            });
            // No check-change listener is attached, so setting the box here does not change the
            // selection.
            if (this.isSelected(entry)) {
                fileHolder.checkBox.setChecked(true);
            } else {
                fileHolder.checkBox.setChecked(false);
            }

        }
    }

    class MusicHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView nameView;
        public TextView sizeView;
        public TextView dateView;
        public CheckBox checkBox;

        public MusicHolder(View view) {
            super(view);
            this.icon = view.findViewById(R.id.item_music_icon);
            this.nameView = view.findViewById(R.id.item_music_name);
            this.sizeView = view.findViewById(R.id.item_music_size);
            this.dateView = view.findViewById(R.id.item_music_stamp);
            this.checkBox = view.findViewById(R.id.item_music_checkbox);
        }
    }
}
