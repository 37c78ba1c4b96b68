/*
 * Flattens a list of groups into RecyclerView rows. Each group is one header row, followed by its
 * children only while its index is set in the expanded array. locate maps a flat position back to
 * a group index and a child index. getItemCount, getItemViewType and onBindViewHolder all depend
 * on it, so they stay consistent only while they read the same expanded state. setData rebuilds
 * the groups, GroupInfo and ChildInfo lists in parallel, so index i in each refers to the same
 * group. A tap on a header toggles it and notifies both listeners; a tap on a child goes to the
 * click listener unless editing is on.
 */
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
 * Groups, each a header row followed, while it is expanded, by its children. A tap on a header
 * expands or collapses it; a tap on a child goes to the click listener.
 */
public abstract class BaseGroupAdapter<G, C> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_GROUP = 0;
    private static final int TYPE_CHILD = 1;

    /** A group; position is its index among the groups. */
    public static class GroupInfo {
        public final int position;

        GroupInfo(int position) {
            this.position = position;
        }
    }

    /** A child, the same object for as long as the data is set. */
    public static class ChildInfo {
        public final GroupInfo group;
        /**
         * Held as Object and cast back to C when bound and when clicked.
         */
        private final Object data;

        ChildInfo(GroupInfo group, Object data) {
            this.group = group;
            this.data = data;
        }
    }

    public interface SelectionClickListener<G, C> {
        void onChildClick(int section, ChildInfo info, C child);

        void onGroupClick(int section, GroupInfo info, G group);
    }

    public interface SelectionChangeListener {
        void onGroupExpanded(int section);

        void onGroupCollapsed(int section);
    }

    protected final Context context;
    private final List<G> groups = new ArrayList<>();
    private final List<GroupInfo> groupInfos = new ArrayList<>();
    private final List<List<ChildInfo>> children = new ArrayList<>();
    /**
     * The array passed to setData is kept, not copied, so toggles here also change the caller's
     * array, and passing it back restores the open groups.
     */
    private SparseBooleanArray expanded = new SparseBooleanArray();
    private boolean editable;
    private SelectionClickListener<G, C> clickListener;
    private SelectionChangeListener changeListener;

    public BaseGroupAdapter(Context context) {
        this.context = context;
    }

    public abstract RecyclerView.ViewHolder createGroupViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder createChildViewHolder(ViewGroup parent);

    public abstract void bindGroupViewHolder(RecyclerView.ViewHolder holder, GroupInfo info, G group, boolean expand);

    public abstract void bindChildViewHolder(RecyclerView.ViewHolder holder, ChildInfo info, C child);

    /** While editable, a tap on a child is not reported. */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setSelectionClickListener(SelectionClickListener<G, C> listener) {
        clickListener = listener;
    }

    public void setSelectionChangeListener(SelectionChangeListener listener) {
        changeListener = listener;
    }

    /** The groups in the map's order; expanded holds the indexes of the open ones. */
    public void setData(Map<G, List<C>> data, SparseBooleanArray expanded) {
        groups.clear();
        groupInfos.clear();
        children.clear();
        for (Map.Entry<G, List<C>> entry : data.entrySet()) {
            // The index is taken before the group is added, so it equals the group's position in
            // groups.
            GroupInfo info = new GroupInfo(groups.size());
            List<ChildInfo> infos = new ArrayList<>();
            for (C child : entry.getValue()) {
                infos.add(new ChildInfo(info, child));
            }
            groups.add(entry.getKey());
            groupInfos.add(info);
            children.add(infos);
        }
        this.expanded = expanded;
        notifyDataSetChanged();
    }

    public Object getGroup(int section) {
        // An index past the last group returns null instead of throwing; a negative index still
        // throws.
        return section < groups.size() ? groups.get(section) : null;
    }

    public void removeChild(ChildInfo info) {
        // ChildInfo keeps identity equality, so the exact object received in bind or click must be
        // passed; group.position selects the group's list.
        children.get(info.group.position).remove(info);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int count = groups.size();
        for (int i = 0; i < groups.size(); i++) {
            // A collapsed group contributes only its header: with groups of 2 and 3 children where
            // only the second is open, the count is 2 + 3 = 5.
            count += expanded.get(i) ? children.get(i).size() : 0;
        }
        return count;
    }

    /** {group index, child index or -1 for the header} of a row. */
    private int[] locate(int position) {
        // Walks the groups, subtracting each group's span (its header plus any visible children)
        // until the position falls inside one.
        for (int i = 0; i < groups.size(); i++) {
            if (position == 0) {
                return new int[]{i, -1};
            }
            int size = expanded.get(i) ? children.get(i).size() : 0;
            // Example with a group of 2 children (open) and a group of 3 (closed): position 2
            // gives group 0, child 1; position 3 becomes 0 after subtracting 3, which gives group
            // 1's header.
            if (position <= size) {
                return new int[]{i, position - 1};
            }
            position -= size + 1;
        }
        // Reached only for a position at or past getItemCount.
        throw new IndexOutOfBoundsException();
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
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] place = locate(position);
        final int section = place[0];
        if (place[1] < 0) {
            bindGroupViewHolder(holder, groupInfos.get(section), groups.get(section), expanded.get(section));
            // The listener is set on every bind, so a recycled holder always toggles the group it
            // currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(section);
                }
            });
            return;
        }
        final ChildInfo info = children.get(section).get(place[1]);
        bindChildViewHolder(holder, info, (C) info.data);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // editable is read when the tap happens, not at bind time, so switching it needs
                // no rebind.
                if (!editable && clickListener != null) {
                    clickListener.onChildClick(section, info, (C) info.data);
                }
            }
        });
    }

    private void toggle(int section) {
        // SparseBooleanArray.get defaults to false, so a group that was never set counts as
        // collapsed.
        boolean open = !expanded.get(section);
        expanded.put(section, open);
        // The whole list is refreshed because every row after the group shifts by its child count.
        notifyDataSetChanged();
        if (changeListener != null) {
            if (open) {
                changeListener.onGroupExpanded(section);
            } else {
                changeListener.onGroupCollapsed(section);
            }
        }
        // The click listener hears every header tap, after the change listener.
        if (clickListener != null) {
            clickListener.onGroupClick(section, groupInfos.get(section), groups.get(section));
        }
    }

    /** A group row leaves the screen. */
    public void recycleGroupHolder(RecyclerView.ViewHolder holder) {
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder.getItemViewType() == TYPE_GROUP) {
            recycleGroupHolder(holder);
        }
    }
}
