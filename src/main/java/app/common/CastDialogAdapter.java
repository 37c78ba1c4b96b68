/*
 * Builds the rows of the cast dialog for one DLNA device: a header, then one row per function
 * item, then a recommendation row that appears only when the device is not connected. The
 * connection state, active state and Wi-Fi name are read once in the constructor and never
 * refreshed, so a changed device needs a new adapter. getItemViewType and getItemCount share the
 * rule that row 0 is the header and function items start at row 1. Closing the header and tapping
 * an active function row both go through the single OnActionListener.
 */
package app.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.file.es.explorer.cleaner.manager.R;

import com.pelvorix.android.pop.AppSettings2;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.dlna.activity.DlnaDeviceFileSelectActivity;
import com.pelvorix.android.ui.dlna.dialog.DeviceIntroDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Row layout: row 0 is the header, rows 1..n are function items, and row n+1 is the recommendation
 * when the device is disconnected.
 */
public class CastDialogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private DlnaDevice device;
    /**
     * Snapshot taken at construction; it decides both the row count and whether the trailing
     * recommendation row exists.
     */
    public boolean isConnected;
    public LayoutInflater inflater;
    public Context context;
    private List<FunctionItem> items;
    /**
     * Receives every close and function-row tap. It is invoked before any activity is started.
     */
    private OnActionListener callback;
    /**
     * Read once, so the header keeps showing this name even if the network changes while the
     * dialog is open.
     */
    private String wifiName;
    /**
     * Snapshot of device.isActive(); it decides whether function rows are highlighted and can be
     * tapped.
     */
    private boolean isActive;

    public interface OnActionListener {
        void onAction();
    }

    public CastDialogAdapter(Context context, OnActionListener callback, DlnaDevice device) {
        this.context = context;
        this.isConnected = device.isConnected();
        this.inflater = LayoutInflater.from(this.context);
        this.callback = callback;
        this.device = device;
        // Has to come after context is assigned, because createItems reads its strings through
        // context.
        this.items = createItems();
        wifiName = DlnaUtils.getWifiName();
        isActive = this.device.isActive();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type outside 0 to 2, but getItemViewType only returns those
        // three.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                holder = new HeaderHolder(LayoutInflater.from(context)
                        .inflate(R.layout.item_cast_dialog_header, parent, false));
                break;
            case 1:
                holder = new FunctionHolder(LayoutInflater.from(context)
                        .inflate(R.layout.item_cast_dialog_function, parent, false));
                break;
            case 2:
                holder = new RecommendHolder(LayoutInflater.from(context)
                        .inflate(R.layout.item_cast_dialog_recommend, parent, false));
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, final int position) {
        // Binding dispatches on the holder class rather than the position, so each row type uses
        // its own bind method.
        if (vh instanceof HeaderHolder) {
            HeaderHolder holder = (HeaderHolder) vh;
            bindHeader(holder);
        } else if (vh instanceof FunctionHolder) {
            FunctionHolder holder = (FunctionHolder) vh;
            bindFunction(holder, position);
        } else if (vh instanceof RecommendHolder) {
            RecommendHolder holder = (RecommendHolder) vh;
            bindRecommend(holder);
        }
    }

    private void bindRecommend(RecommendHolder holder) {
        // The recommendation row shows only when the device is disconnected and no setting stored
        // under the device's UDN is true.
        if (!isConnected) {
            if (AppSettings2.getInstance().getBoolean(device.getUdn(), false)) {
                holder.layout.setVisibility(View.GONE);
            } else {
                holder.layout.setVisibility(View.VISIBLE);
            }
        } else {
            // Connected devices never show the recommendation.
            holder.layout.setVisibility(View.GONE);
        }
    }

    private void bindFunction(FunctionHolder holder, final int position) {
        // Position 0 is the header, so position p maps to items[p - 1]; with one item, position 1
        // reads items[0].
        if (items == null || position > items.size()) {
            return;
        }

        // Position 0 is the header, so items are offset by one
        holder.descView.setText(items.get(position - 1).description);
        holder.nameView.setText(items.get(position - 1).title);
        // Active devices get highlighted colours, a tinted arrow and a click handler.
        if (isActive) {
            holder.descView.setTextColor(context.getResources().getColor(R.color.window_txt_color_b66));
            holder.nameView.setTextColor(context.getResources().getColor(R.color.c_2274e6));
            holder.arrowView.setImageDrawable(DensityUtils.tintDrawable(context.getResources().getDrawable(R.drawable.arrow_blue_new), context.getResources().getColor(R.color.c_2274e6)));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onAction();
                    // Only the first function row, at position 1, opens the file selection screen
                    // for this device and records the statistics event; any other row only fires
                    // the callback.
                    if (position == 1) {
                        DlnaDeviceFileSelectActivity.start(context, device);
                        StatisticsManager.getInstance().onEvent("connect_device_dialog_cast");
                    }
                }
            });
        } else {
            // Inactive devices get dimmed colours and the plain arrow, and this branch attaches no
            // click listener.
            holder.arrowView.setImageResource(R.drawable.ic_arrow_more_new);
            holder.descView.setTextColor(context.getResources().getColor(R.color.c_33000000));
            holder.nameView.setTextColor(context.getResources().getColor(R.color.c_33000000));
        }
    }

    private void bindHeader(HeaderHolder holder) {
        // The close button only reports through the callback; dismissing the dialog is left to the
        // listener.
        holder.closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onAction();
            }
        });

        holder.nameView.setText(device.getName());
        holder.moreView.setImageDrawable(DensityUtils.tintDrawable(context.getResources().getDrawable(R.drawable.toolbar_property),
                context.getResources().getColor(R.color.white)));
        holder.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DeviceIntroDialog(context).show();
            }
        });
        // Shows the Wi-Fi name captured in the constructor.
        holder.wifiNameView.setText(wifiName);
    }

    @Override
    public int getItemViewType(int position) {
        // 0: header, 1: function, 2: trailing recommendation row when not connected
        if (position == 0) {
            return 0;
        } else if (!isConnected) {
            // Example: a disconnected device with one item has 3 rows, so position 2 equals 3 - 1
            // and returns the recommendation type, while position 1 returns a function row.
            return position == getItemCount() - 1 ? 2 : 1;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, and a second extra row for the recommendation when
        // disconnected: 2 rows connected, 3 disconnected with the single item.
        return isConnected ? items.size() + 1 : items.size() + 2;
    }

    /**
     * Returns a single item, the remote-play entry with its description; row positions depend on
     * this order.
     */
    public List<FunctionItem> createItems() {
        final List<FunctionItem> functionItems = new ArrayList<>();
        functionItems.add(new FunctionItem(context.getString(R.string.action_remote_play_to),
                context.getString(R.string.home_device_detail_function_desc_dialog)));
        return functionItems;
    }

    /**
     * Plain title and description pair shown by one function row.
     */
    public class FunctionItem {
        public String title;
        public String description;

        public FunctionItem(String title, String description) {
            this.title = title;
            this.description = description;
        }
    }

    /**
     * Views are looked up once per holder from the header layout.
     */
    class HeaderHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView closeView;
        ImageView moreView;
        TextView wifiNameView;

        public HeaderHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.dialog_device_name_value);
            closeView = itemView.findViewById(R.id.dialog_device_img_close);
            moreView = itemView.findViewById(R.id.dialog_device_more_on_image);
            wifiNameView = itemView.findViewById(R.id.dialog_device_wifi_name_value);
        }
    }

    /**
     * Holds the name, description and arrow views of one function row.
     */
    class FunctionHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView descView;
        ImageView arrowView;

        public FunctionHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.dialog_home_device_function_name);
            descView = itemView.findViewById(R.id.dialog_home_device_function_Desc);
            arrowView = itemView.findViewById(R.id.more_functions_arrow);
        }
    }

    /**
     * The whole recommendation layout is hidden or shown as one view.
     */
    class RecommendHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout;

        public RecommendHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.device_recom_bg);
        }
    }
}
