/*
 * Feeds a list of finder filter groups to a RecyclerView, one row per group, each drawn by
 * FinderGroupViewHolder. setGroups replaces the list contents without notifying, so the caller
 * triggers the refresh. While binding, the adapter remembers the position of the group whose type
 * is Type, and notifySelectedChanged later redraws only that row. The listener set here is handed
 * to every holder on bind, so item clicks reach the owner.
 */
package app.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.app.finder.data.FinderGroupData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FinderGroupAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Created once in the constructor; setGroups clears and refills this same instance.
     */
    private List<FinderGroupData> groups;

    /**
     * Stays -1 until a Type group has been bound, then holds the position of the last such group
     * bound.
     */
    private int selectedPosition = -1;

    private OnGroupChangedListener listener;

    public FinderGroupAdapter(Context context) {
        this.context = context;
        groups = new CopyOnWriteArrayList<>();
    }

    /**
     * Copies the given list's contents; the caller must then notify, as FinderPopup.setGroups
     * does.
     */
    public void setGroups(List<FinderGroupData> groups) {
        this.groups.clear();
        this.groups.addAll(groups);
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGroupViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGroup((FinderGroupViewHolder) holder, position);
    }

    public FinderGroupViewHolder createGroupViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.finder_popview_group_item, parent, false);
        return new FinderGroupViewHolder(this.context, view);
    }

    public void bindGroup(FinderGroupViewHolder holder, int position) {
        FinderGroupData group = groups.get(position);

        holder.setListener(listener);
        holder.bindGroup(group, position);

        // Example: groups [Time, Type, Size] bound in order leave selectedPosition at 1, learned
        // only once that row is bound.
        if (group.type == FinderGroupData.GroupType.Type) {
            selectedPosition = position;
        }
    }

    public void setListener(OnGroupChangedListener listener) {
        this.listener = listener;
    }

    public void notifySelectedChanged() {
        // Skips when no Type row has been bound yet, or when the list has shrunk below the
        // remembered position.
        if (selectedPosition == -1 || selectedPosition >= groups.size()) {
            return;
        }
        notifyItemChanged(selectedPosition);
    }

    public interface OnGroupChangedListener {

        void onGroupChanged(FinderGroupData group, int groupPosition);

    }
}
