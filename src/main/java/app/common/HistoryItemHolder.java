/*
 * Child row of the transfer history list. It shows a FileItem2's icon, name, size or child count,
 * date and send or receive direction. The check box mirrors item.checked and reports changes
 * through the item's checkListener together with the row's ChildInfo. The shared flag
 * FileSendView.selectionActive decides whether the check box or the more button is visible.
 */
package app.common;

import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.view.FileSendView;
import com.pelvorix.fs.util.FsPathUtils;
import com.file.es.explorer.cleaner.manager.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class HistoryItemHolder extends RecyclerView.ViewHolder {
    public ImageView icon;
    public ImageView moreButton;
    public TextView nameView;
    public TextView sizeView;
    public TextView dateView;
    public ImageView sendIcon;
    public AppCompatCheckBox checkBox;
    /**
     * Formats lastModified as year, month and day for the date text.
     */
    private SimpleDateFormat dateFormat;
    private DateFormat fallbackDateFormat;

    public HistoryItemHolder(View itemView) {
        super(itemView);
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        this.fallbackDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        this.bindViews();
    }

    public void bindViews() {
        this.icon = this.itemView.findViewById(R.id.file_transfer_icon);
        this.moreButton = this.itemView.findViewById(R.id.grid_item_more_iv);
        this.sendIcon = this.itemView.findViewById(R.id.file_transfer_img_send);
        this.nameView = this.itemView.findViewById(R.id.tv_file_name);
        this.sizeView = this.itemView.findViewById(R.id.tv_file_size);
        this.dateView = this.itemView.findViewById(R.id.file_transfer_txt_date);
        this.checkBox = this.itemView.findViewById(R.id.file_transfer_item_right_icon_iv);
        // Attached once per holder, so it survives rebinding. It logs an event, swaps the more
        // button for the check box and checks it. The check runs through whichever listener bind
        // installed last.
        this.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.getInstance().track("sender", "history", true);
                HistoryItemHolder.this.moreButton.setVisibility(View.INVISIBLE);
                HistoryItemHolder.this.checkBox.setVisibility(View.VISIBLE);
                HistoryItemHolder.this.checkBox.setChecked(true);
            }
        });
    }

    public void bind(final FileItem2 item, final BaseGroupAdapter.ChildInfo childInfo) {
        ThumbnailLoader.loadIcon(item, this.icon);
        // A non-empty displayName wins over the file's own name.
        if (TextUtils.isEmpty(item.displayName)) {
            this.nameView.setText(item.getName());
        } else {
            this.nameView.setText(item.displayName);
        }

        if (item.isFolder) {
            // The count and the item label are joined with no space between them. For example, 5
            // children give "5" directly followed by the label.
            this.sizeView.setText(item.childCount + FileExplorerActivity.getInstance().getString(R.string.detail_item));
        } else {
            this.sizeView.setText(FsPathUtils.formatSize(item.length()));
        }

        this.dateView.setText(this.dateFormat.format(item.lastModified()));
        // Both listeners are cleared before restoring this item's state. Otherwise setChecked
        // would fire the previous item's listener on the recycled row.
        this.checkBox.setOnCheckedChangeListener(null);
        this.itemView.setOnLongClickListener(null);
        this.checkBox.setChecked(item.checked);
        // A transferType of 0 shows the send icon. Any other value shows the receive icon.
        if (item.transferType == 0) {
            this.sendIcon.setImageResource(R.drawable.file_send_img_send);
        } else {
            this.sendIcon.setImageResource(R.drawable.file_send_img_receive);
        }

        if (FileSendView.selectionActive) {
            this.moreButton.setVisibility(View.INVISIBLE);
            this.checkBox.setVisibility(View.VISIBLE);
        } else {
            this.checkBox.setVisibility(View.GONE);
            this.moreButton.setVisibility(View.VISIBLE);
        }

        // Passes childInfo so the listener can tell which group and child changed.
        this.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.checked = isChecked;
                if (item.checkListener != null) {
                    item.checkListener.onItemChecked(item, isChecked, childInfo);
                }

            }
        });
        // Returning true consumes the long press after checking the row.
        this.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                HistoryItemHolder.this.checkBox.setChecked(true);
                return true;
            }
        });
    }
}
