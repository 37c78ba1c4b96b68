/*
 * Binds one file row in a selectable list. findViews looks up the row's widgets once, and bind
 * fills them from a FileItem2 each time the row is given new data. The shared static flag
 * FileSendView.selectionActive decides whether the check box or the more button is shown, and
 * whether a tap opens the item or toggles its check. Check changes are written back to
 * item.checked and passed to the item's checkListener, so selection state lives in the data
 * object, not in the recycled view.
 */
package app.common;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.file.es.explorer.cleaner.manager.R;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.view.FileSendView;
import com.pelvorix.fs.util.FsPathUtils;

import java.text.SimpleDateFormat;

public class FileItem extends SelectableItem {

    public ImageView icon;

    public TextView nameView;
    public TextView sizeView;
    public TextView dateView;
    public ImageView moreButton;

    public FileItem(Context context) {
        super(context, R.layout.item_file);
    }

    @Override
    protected void findViews(View view) {
        icon = (ImageView) view.findViewById(R.id.file_transfer_icon);

        nameView = (TextView) view.findViewById(R.id.tv_file_name);
        sizeView = (TextView) view.findViewById(R.id.tv_file_size);
        dateView = (TextView) view.findViewById(R.id.file_transfer_txt_date);
        checkBox = (CheckBox) view.findViewById(R.id.file_transfer_item_right_icon_iv);
        moreButton = (ImageView) view.findViewById(R.id.grid_item_more_iv);
        // Tapping the more button shows the check box and checks it, which starts selection from
        // this row. The check goes through whichever check listener bind attached last.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(true);
            }
        });
    }

    @Override
    public void bind(Object data) {
        final FileItem2 item = (FileItem2) data;
        ThumbnailLoader.loadIcon(item, icon);

        nameView.setText(item.getName());
        sizeView.setText(FsPathUtils.formatSize(item.length()));
        // Shows only the day, as year, month and day. A new formatter is built on every bind.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        long modified = item.lastModified();
        // DateFormat.format(Object) accepts a Number and reads it as milliseconds since the epoch,
        // so the long from lastModified can be passed directly.
        String date = format.format(modified);
        dateView.setText(date);

        if (FileSendView.selectionActive) {
            checkBox.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.INVISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
            moreButton.setVisibility(View.VISIBLE);

        }

        // The old listener is detached before the recycled row's box is set to this item's state.
        // Otherwise the previous item's listener would fire and overwrite that item's checked
        // flag.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(item.checked);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.checked = isChecked;
                if (item.checkListener != null) {
                    item.checkListener.onItemChecked(item, isChecked, null);
                }
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside selection mode a folder opens in the shared explorer activity and a file
                // opens by name and path. In selection mode a tap only flips the check, which runs
                // the listener above.
                if (!FileSendView.selectionActive) {
                    String path = item.getPath();
                    if (item.getFileType().isDir()) {
                        FileExplorerActivity folderActivity = FileExplorerActivity.getInstance();
                        folderActivity.openFolder(path);
                    } else {
                        FileExplorerActivity activity = FileExplorerActivity.getInstance();
                        String name = item.getName();
                        activity.openFile(name, path);
                    }
                } else {
                    checkBox.setChecked(!item.checked);
                }
            }
        });

        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so a plain click is not also delivered.
                checkBox.setChecked(true);
                return true;
            }
        });
    }

}
