package app.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A list of groups, each followed by its children while it is expanded; a tap on a group row
 * expands or collapses it.
 */
public abstract class BaseGroupAdapter<G, C> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static class GroupInfo {
        public int position;
    }

    public static class ChildInfo {
        public GroupInfo group;
        public int position;
    }

    private static final int TYPE_GROUP = 0;
    private static final int TYPE_CHILD = 1;

    protected final Context context;
    private final List<G> groups = new ArrayList<>();
    private Map<G, List<C>> data;
    private SparseBooleanArray expanded = new SparseBooleanArray();

    public BaseGroupAdapter(Context context) {
        this.context = context;
    }

    /** The groups in the map's order with their children, and which groups are expanded. */
    public void setData(Map<G, List<C>> data, SparseBooleanArray expanded) {
        this.data = data;
        this.expanded = expanded;
        groups.clear();
        groups.addAll(data.keySet());
        notifyDataSetChanged();
    }

    public abstract RecyclerView.ViewHolder createGroupViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder createChildViewHolder(ViewGroup parent);

    public abstract void bindGroupViewHolder(RecyclerView.ViewHolder holder, GroupInfo groupInfo, G data, boolean isGroupExpanded);

    public abstract void bindChildViewHolder(RecyclerView.ViewHolder holder, ChildInfo childInfo, C data);

    public void recycleGroupHolder(RecyclerView.ViewHolder holder) {
    }

    /** The group at a row, and the child (or -1 for the group row itself). */
    private int[] locate(int row) {
        for (int g = 0; g < groups.size(); g++) {
            if (row == 0) {
                return new int[]{g, -1};
            }
            row--;
            int children = expanded.get(g) ? data.get(groups.get(g)).size() : 0;
            if (row < children) {
                return new int[]{g, row};
            }
            row -= children;
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getItemCount() {
        int count = groups.size();
        for (int g = 0; g < groups.size(); g++) {
            count += expanded.get(g) ? data.get(groups.get(g)).size() : 0;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_GROUP ? createGroupViewHolder(parent) : createChildViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        final GroupInfo groupInfo = new GroupInfo();
        groupInfo.position = at[0];
        G group = groups.get(at[0]);
        if (at[1] >= 0) {
            ChildInfo childInfo = new ChildInfo();
            childInfo.group = groupInfo;
            childInfo.position = at[1];
            bindChildViewHolder(holder, childInfo, data.get(group).get(at[1]));
            return;
        }
        bindGroupViewHolder(holder, groupInfo, group, expanded.get(at[0]));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded.put(groupInfo.position, !expanded.get(groupInfo.position));
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder.getItemViewType() == TYPE_GROUP) {
            recycleGroupHolder(holder);
        }
    }
}
