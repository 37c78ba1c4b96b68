/*
 * Feeds a grouped RecyclerView list of daily files: group rows and child rows each get their own
 * inflated layout and view holder, and binding hands the model item to that holder. Only child
 * rows get a click handler here; a click is passed, with its child position info, to the listener
 * given at construction, which may be null.
 */
package app.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.file.es.explorer.cleaner.manager.R;

import com.pelvorix.android.pop.app.analysis.viewholders.ChildViewHolder;
import com.pelvorix.android.pop.app.analysis.viewholders.GroupViewHolder;

public class DailyFileAdapter extends BaseGroupAdapter<GroupModel.GroupItem, ChildModel.ChildItem> {

    /**
     * May be null, in which case child clicks do nothing.
     */
    private ItemClickListener listener;

    public DailyFileAdapter(Context context, ItemClickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder createGroupViewHolder(ViewGroup parent) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row view itself.
        View v = LayoutInflater.from(context).inflate(
                R.layout.item_daily_file_group, parent, false);
        return new GroupViewHolder(context, v);
    }

    @Override
    public RecyclerView.ViewHolder createChildViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(
                R.layout.file_list_item, parent, false);
        return new ChildViewHolder(
                context, v);
    }

    @Override
    public void bindGroupViewHolder(RecyclerView.ViewHolder holder, BaseGroupAdapter.GroupInfo groupInfo, GroupModel.GroupItem data, boolean isGroupExpanded) {
        GroupViewHolder vh = (GroupViewHolder) holder;
        vh.bind(data, isGroupExpanded);
    }

    @Override
    public void bindChildViewHolder(RecyclerView.ViewHolder holder, final BaseGroupAdapter.ChildInfo childInfo, final ChildModel.ChildItem data) {
        ChildViewHolder vh = (ChildViewHolder) holder;
        vh.bind(data);
        // A fresh listener is set on every bind, so a reused row reports the childInfo and data of
        // its latest bind rather than its first.
        vh.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener) {
                    listener.onItemClick(childInfo, data);
                }
            }
        });
    }

    @Override
    public void recycleGroupHolder(RecyclerView.ViewHolder holder) {
        // The cast assumes this holder was made by createGroupViewHolder.
        GroupViewHolder vh = (GroupViewHolder) holder;
        vh.recycle();
    }

    public interface ItemClickListener {
        void onItemClick(BaseGroupAdapter.ChildInfo childInfo, ChildModel.ChildItem data);
    }
}
