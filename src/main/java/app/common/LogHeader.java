/*
 * Builds the header row of the recent-files section. Its title opens the full log page, its count
 * text shows how many items the section holds, and bindData switches between the shown and hidden
 * look.
 */
package app.common;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.util.TypedMap;

import java.util.List;

/**
 * The header of the home page's recent-files section, with its hide/show icon.
 */
public class LogHeader extends InflatedViewHolder {

    public interface ToggleListener {
        void onToggle(boolean show);
    }

    /**
     * Public so the owner can attach the hide/show tap; this class only sets its image and
     * description.
     */
    public ImageView hiddenIcon;
    private TextView countView;

    public LogHeader(Context context) {
        super(context, R.layout.log_header);
    }

    @Override
    protected void bindView(View layout) {
        hiddenIcon = layout.findViewById(R.id.log_header_hide);
        countView = layout.findViewById(R.id.log_header_count);
        // The title opens the whole log on its own page.
        layout.findViewById(R.id.log_header_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TypedMap params = new TypedMap();
                params.put("input", "hp");
                params.put("showAd", true);
                FileExplorerActivity.getInstance().openPath(FileExplorerActivity.LOG_PATH, params);
            }
        });
    }

    public void setItems(List<?> items) {
        // The plural form is chosen by the same size it prints: 1 gives the singular form and 3
        // the plural.
        countView.setText(itemView.getResources().getQuantityString(
                R.plurals.log_header_count, items.size(), items.size()));
    }

    public void bindData(boolean show) {
        // The description names the action a tap would do: hide while the list is shown, show
        // while it is hidden. The count is visible only along with the list.
        hiddenIcon.setImageResource(show ? R.drawable.ic_log_shown : R.drawable.ic_log_hidden);
        hiddenIcon.setContentDescription(itemView.getContext().getString(
                show ? R.string.action_hide : R.string.action_show));
        countView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
