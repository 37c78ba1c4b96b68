package app.common;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.file.es.explorer.cleaner.manager.R;

import com.pelvorix.android.dlna.DlnaController;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.fs.FileEntry;
import com.pelvorix.fs.util.FsPathUtils;

import java.text.SimpleDateFormat;

public class VideoAdapter extends FileListBaseAdapter {


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Every view type gets the same video row layout.
        return createHolder(viewGroup, viewType);
    }

    private DlnaDevice device;
    /**
     * Formats lastModified milliseconds as year-month-day only, with no time of day.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Refreshed from the device on every bind, so the marker follows the device's latest reported
     * path.
     */
    private String currentPath;

    class VideoHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public TextView dateView;
        public TextView sizeView;
        public ImageView selectedView;

        public VideoHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.item_video_icon);
            nameView = itemView.findViewById(R.id.item_video_name);
            dateView = itemView.findViewById(R.id.item_video_stamp);
            sizeView = itemView.findViewById(R.id.item_video_size);
            selectedView = itemView.findViewById(R.id.item_video_on);
        }
    }

    public VideoAdapter(Context context, Handler handler, DlnaDevice device) {
        super(context, handler);
        this.device = device;
        // Loading starts from the constructor, so rows can appear as soon as the adapter is
        // attached.
        loadPath("video://", false);
    }

    public VideoHolder createHolder(ViewGroup parent, int viewType) {
        return new VideoHolder(LayoutInflater.from(context).inflate(R.layout.item_video_cast, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        // The cast works because onCreateViewHolder only ever creates VideoHolder instances.
        VideoHolder holder = (VideoHolder) vh;
        final FileEntry entry = getItem(position);
        if (null == entry) {
            return;
        }
        // With no device the row is not bound and gets no play handler.
        if (device == null) {
            return;
        }

        ThumbnailLoader.loadIcon(entry, holder.iconView);
        holder.nameView.setText(entry.getName());
        holder.sizeView.setText(FsPathUtils.formatSize(entry.length()));
        // Boxing to Long lets the value go to DateFormat.format(Object), which accepts a Number
        // holding milliseconds.
        String date = dateFormat.format(Long.valueOf(entry.lastModified()));
        holder.dateView.setText(date);

        // Mark the entry currently playing on the device
        currentPath = device.getCurrentPath();
        if (!TextUtils.isEmpty(currentPath)) {
            // Matching uses exact path string equality, so the same file reached by a different
            // path string is not marked.
            if (entry.getPath().equals(currentPath)) {
                holder.selectedView.setVisibility(View.VISIBLE);
                holder.selectedView.setImageDrawable(DensityUtils.tintDrawable(context.getResources()
                        .getDrawable(R.drawable.icon_home_tab_cast), context.getResources()
                        .getColor(R.color.c_2274e6)));

            } else {
                holder.selectedView.setVisibility(View.GONE);
            }
        } else {
            holder.selectedView.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry is captured per row, so each tap plays the entry that was bound there.
                DlnaController.getInstance().playTo(device, entry, new PlayCallback() {
                    @Override
                    public void onSuccess() {
                        // Rebinds every row so each one compares its path with the device's new
                        // current path.
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure() {
                        ToastUtils.show(context, R.string.dlna_play_to_failure, android.widget.Toast.LENGTH_SHORT);
                    }
                });
            }
        });
    }
}
