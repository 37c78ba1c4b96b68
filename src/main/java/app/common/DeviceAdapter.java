/*
 * Shows a list of DLNA devices in one of two layouts chosen when the adapter is built: 0 for a
 * chosen-device card with the Wi-Fi name, or 1 for a list row with a TV icon and an on indicator.
 * The layout code passed by RecyclerView is ignored, so every row uses the layout picked in the
 * constructor. Devices are added and removed through addItem and removeItem, which find entries by
 * DlnaDevice.equals and, unless told otherwise, send the matching change notifications. Clicks
 * reach the registered listener with the row view and the position it was bound at.
 */
package app.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.file.es.explorer.cleaner.manager.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private OnItemClickListener listener;
    private LayoutInflater inflater;
    private List<DlnaDevice> items;
    /**
     * Layout mode for every row: 0 for the chosen-device card, 1 for the device list row.
     */
    private int viewType;
    /**
     * Read once at construction and shown on every card row in mode 0.
     */
    private String wifiName;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public DeviceAdapter(Context context, int viewType) {
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        this.viewType = viewType;
        wifiName = DlnaUtils.getWifiName();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // 0: chosen device header, 1: device list item
        if (this.viewType == 0) {
            View view = inflater.inflate(R.layout.item_choose_device, viewGroup, false);
            DeviceHolder holder = new DeviceHolder(view);
            holder.nameView = view.findViewById(R.id.choose_device_name_value);
            holder.wifiNameView = view.findViewById(R.id.choose_device_wifi_name_value);
            return holder;
        } else if (this.viewType == 1) {
            View view = inflater.inflate(R.layout.item_device, viewGroup, false);
            DeviceItemHolder holder = new DeviceItemHolder(view);
            holder.iconView = view.findViewById(R.id.device_tv_icon);
            holder.nameView = view.findViewById(R.id.device_tv_name);
            holder.stateView = view.findViewById(R.id.device_state_on_image);
            return holder;
        }
        // Returned for any mode other than 0 or 1.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, final int position) {
        if (viewType == 0) {
            if (vh instanceof DeviceHolder) {
                DeviceHolder holder = (DeviceHolder) vh;
                holder.wifiNameView.setText(wifiName);
                // In mode 0 each row shows the same Wi-Fi name next to that row's device name.
                holder.nameView.setText(items.get(position).getName());
            }
        } else if (viewType == 1) {
            if (vh instanceof DeviceItemHolder) {
                final DeviceItemHolder holder = (DeviceItemHolder) vh;

                holder.iconView.setImageResource(R.drawable.format_tv);
                holder.nameView.setText(items.get(position).getName());
                // The on indicator follows device.isOn() at bind time, so it changes only when the
                // row is bound again.
                if (items.get(position).isOn()) {
                    holder.stateView.setVisibility(View.VISIBLE);
                } else {
                    holder.stateView.setVisibility(View.GONE);
                }
            }
        }
        // Without a listener rows get no click handler. With one, each bind also requests focus
        // for the row.
        if (listener != null) {
            final RecyclerView.ViewHolder holder = vh;
            vh.itemView.requestFocus();
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the position captured at bind time, so a row moved later without a
                    // rebind reports its old index.
                    listener.onItemClick(holder.itemView, position);
                }
            });
        }
    }

    public int addItem(DlnaDevice device) {
        return addItem(device, true);
    }

    /**
     * Lookup relies on DlnaDevice.equals. A device already in the list is replaced where it is, so
     * its row keeps its position. With notifyChange false no change is announced and the caller
     * must notify. Returns the index that was updated or appended.
     */
    public int addItem(DlnaDevice device, boolean notifyChange) {
        int idx = items.indexOf(device);
        if (idx != -1) {
            items.set(idx, device);
            if (notifyChange) {
                notifyItemChanged(idx);
            }
        } else {
            items.add(device);
            // New devices go at the end of the list.
            idx = items.size() - 1;
            if (notifyChange) {
                notifyItemInserted(idx);
            }
        }
        return idx;
    }

    public int removeItem(DlnaDevice device) {
        return removeItem(device, true);
    }

    /**
     * Returns the removed index, or -1 when the device is absent. With notifyChange false the
     * caller must announce the change.
     */
    public int removeItem(DlnaDevice device, boolean notifyChange) {
        int idx = items.indexOf(device);
        if (idx != -1) {
            items.remove(idx);
            if (notifyChange) {
                notifyItemRemoved(idx);
                // 如果移除的是中间位置item，则更新后面item的位置
                if (items.size() - idx > 0) {
                    // Example: with five devices, removing index 1 leaves four, so rows 1 to 3 are
                    // marked changed and rebind with their new positions. Removing the last item
                    // leaves a count of zero and skips this call.
                    notifyItemRangeChanged(idx, items.size() - idx);
                }
            }
        }
        return idx;
    }

    public List<DlnaDevice> getItems() {
        // Returns the adapter's own list, so changes made through it are not announced to the
        // RecyclerView.
        return items;
    }

    public int indexOf(DlnaDevice device) {
        return items.indexOf(device);
    }

    public DlnaDevice getItem(int index) {
        synchronized (items) {

            // Returns null for -1, which is what indexOf gives for a missing device, and for any
            // index at or past the end.
            if (index != -1 && index < items.size()) {
                return items.get(index);
            }
            return null;
        }
    }

    /**
     * Its views are assigned in onCreateViewHolder, not in the constructor.
     */
    public class DeviceHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView wifiNameView;

        public DeviceHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Its icon, name and state views are set in onCreateViewHolder after inflation.
     */
    public class DeviceItemHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;
        ImageView stateView;

        public DeviceItemHolder(View itemView) {
            super(itemView);
        }
    }
}
