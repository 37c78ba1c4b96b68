package app.common;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelvorix.android.pop.utils.DpUtil;
import com.pelvorix.fs.FileEntry;
import com.file.es.explorer.cleaner.manager.R;

public class ImageGridAdapter extends FileListBaseAdapter {
    /**
     * Side of one cell in pixels, derived by updateItemSize.
     */
    private int itemSize = 0;
    /**
     * The column count used in portrait or on tablets. Landscape phones scale it by the aspect
     * ratio.
     */
    private int columnCount = 4;
    private int spacing = 0;

    public ImageGridAdapter(Context context, Handler uiHandler) {
        super(context, uiHandler);
        this.updateItemSize();
        this.openPath("pic://", false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createHolder(parent, viewType);
    }

    /**
     * Needs to be called again after a rotation for the sizes to follow the new orientation.
     */
    public void updateItemSize() {
        int[] whArray = DpUtil.getScreenSize(this.context);
        int min = Math.min(whArray[0], whArray[1]);
        int max = Math.max(whArray[0], whArray[1]);
        boolean isPad = DpUtil.isTablet(this.context);
        boolean isPortrait = this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        int count = this.columnCount;
        if (!isPortrait && !isPad) {
            // in landscape the column count grows with the screen's aspect ratio
            int measured = (int) (count * ((double) max / min));
            // For 1080 x 1920 in landscape: measured = (int)(4 × 1920 / 1080) = 7, so itemSize =
            // 1920 / 7 = 274. In portrait the else branch gives 1080 / 4 = 270.
            this.itemSize = max / measured;
        } else {
            this.itemSize = min / count;
        }

        // Read from a dimension resource and used as the margin on each side of a thumbnail.
        this.spacing = this.context.getResources().getDimensionPixelOffset(R.dimen.split_action_bar);
    }

    public ImageGridAdapter.ImageHolder createHolder(ViewGroup parent, int type) {
        // Inflated with a null parent, so the root's layout params from the XML are not applied.
        View item = LayoutInflater.from(this.context)
                .inflate(R.layout.view_image_item, null);
        return new ImageGridAdapter.ImageHolder(item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final ImageGridAdapter.ImageHolder imageHolder = (ImageGridAdapter.ImageHolder) viewHolder;
        // Cell side minus spacing on both sides. For example, 270 − 2 × 8 = 254. It is applied
        // before the null check, so even empty cells get this size.
        int w = this.itemSize - this.spacing * 2;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, w);
        imageHolder.icon.setLayoutParams(params);
        final FileEntry entry = this.getItem(position);
        if (entry == null) {
            return;
        } else {
            // Loads the image's thumbnail, with the picture drawable given as the fallback.
            ThumbnailLoader.loadThumbnail(entry.getPath(), imageHolder.icon, entry, R.drawable.format_picture, true);
            imageHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ImageGridAdapter.this.isSelected(entry)) {
                        ImageGridAdapter.this.deselect(entry);
                    } else {
                        ImageGridAdapter.this.select(entry);
                    }

                    if (ImageGridAdapter.this.clickListener != null) {
                        ImageGridAdapter.this.clickListener.onItemClick(imageHolder.itemLayout, position);
                    }

                }
            });
            // Selection is shown by the box's visibility rather than its checked state. INVISIBLE
            // keeps the space reserved.
            if (this.isSelected(entry)) {
                imageHolder.checkBox.setVisibility(View.VISIBLE);
            } else {
                imageHolder.checkBox.setVisibility(View.INVISIBLE);
            }

        }
    }

    class ImageHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        CheckBox checkBox;
        RelativeLayout itemLayout;

        public ImageHolder(View view) {
            super(view);
            this.icon = view.findViewById(R.id.imageview);
            this.checkBox = view.findViewById(R.id.item_image_checkbox);
            this.itemLayout = view.findViewById(R.id.pic_item_layout);
        }
    }
}
