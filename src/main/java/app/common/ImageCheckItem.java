/*
 * Grid cell that shows a FileItem2's thumbnail with a check box overlay. The box cannot be clicked
 * itself; a tap on the cell either opens the item or, while FileSendView.selectionActive is set,
 * flips item.checked through the box's listener. That listener writes the new state back to the
 * item and notifies its checkListener.
 */
package app.common;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.file.es.explorer.cleaner.manager.R;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.view.FileSendView;

public class ImageCheckItem extends SelectableItem {

    public ImageView icon;

    public ImageCheckItem(Context context) {
        super(context, R.layout.item_image_check);
    }

    @Override
    protected void findViews(View view) {
        icon = view.findViewById(R.id.view);
        checkBox = view.findViewById(R.id.checkbox);
        // Making the box non-clickable sends taps to the cell, whose click listener decides
        // between opening and toggling.
        checkBox.setClickable(false);
        checkBox.setChecked(false);
    }

    @Override
    public void bind(Object data) {
        // Cleared before the box is set to this item's state, so the recycled cell's previous
        // listener does not fire.
        checkBox.setOnCheckedChangeListener(null);
        final FileItem2 item = (FileItem2) data;
        ThumbnailLoader.loadIcon(item, icon);
        if (FileSendView.selectionActive) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }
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
                // Outside selection mode a folder opens in the explorer activity and a file opens
                // by name and path. In selection mode the tap flips the check instead.
                if (!FileSendView.selectionActive) {
                    String path = item.getPath();
                    if (item.getFileType().isDir()) {
                        FileExplorerActivity.getInstance().openFolder(path);
                    } else {
                        FileExplorerActivity.getInstance().openFile(item.getName(), path);
                    }
                } else {
                    checkBox.setChecked(!item.checked);
                }
            }
        });

        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The long press checks the cell even when the box is hidden. Returning true stops
                // a click from following.
                checkBox.setChecked(true);
                return true;
            }
        });

    }


}
