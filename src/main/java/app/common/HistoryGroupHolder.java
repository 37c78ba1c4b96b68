/*
 * Header row for one group in the transfer history list. It fills a localized title string with
 * the group's title, appends the group's count in parentheses, and shows an up or down arrow for
 * the expanded or collapsed state.
 */
package app.common;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.view.FileSendView;
import com.file.es.explorer.cleaner.manager.R;

import java.text.MessageFormat;

public class HistoryGroupHolder extends RecyclerView.ViewHolder {
    public ImageView upArrow;
    public TextView groupName;
    public View divider;

    public HistoryGroupHolder(View itemView) {
        super(itemView);
        this.bindViews();
    }

    public void bindViews() {
        this.groupName = this.itemView.findViewById(R.id.file_transfer_group_name);
        this.divider = this.itemView.findViewById(R.id.v_divider);
        this.upArrow = this.itemView.findViewById(R.id.iv_btn_uparrow);
    }

    public void bind(FileSendView.HistoryGroup data, boolean expand) {
        try {
            // MessageFormat fills the string's placeholders with data.title, then the count is
            // appended. For example, a count of 3 adds "(3)". If anything here throws, the header
            // keeps its previous text.
            String text = FileExplorerActivity.getInstance().getString(R.string.sender_history_group_tile);
            text = MessageFormat.format(text, data.title);
            text = text + "(" + data.count + ")";
            this.groupName.setText(text);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A collapsed group shows the down arrow, and an expanded one shows the up arrow.
        if (!expand) {
            this.upArrow.setImageResource(R.drawable.icon_downarrow);
        } else {
            this.upArrow.setImageResource(R.drawable.icon_uparrow);
        }

    }
}
