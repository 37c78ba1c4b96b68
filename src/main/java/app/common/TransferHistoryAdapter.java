/*
 * Grouped transfer history list built on BaseGroupAdapter. Groups are FileSendView.HistoryGroup
 * headers and children are FileItem2 rows. It creates a HistoryGroupHolder or HistoryItemHolder
 * for each kind and hands each bind call to that holder, passing the expand flag to headers and
 * the ChildInfo to children.
 */
package app.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.file.es.explorer.cleaner.manager.R;

import com.pelvorix.android.view.FileSendView;

public class TransferHistoryAdapter extends BaseGroupAdapter<FileSendView.HistoryGroup, FileItem2> {
    /**
     * Kept from the constructor. GroupListener declares no methods.
     */
    private GroupListener listener;

    public TransferHistoryAdapter(Context context, GroupListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder createGroupViewHolder(ViewGroup parent) {
        // Inflated against the parent, so the row keeps the layout params of its root view.
        View itemView =
                LayoutInflater.from(this.context).inflate(R.layout.item_transfer_history_group, parent, false);
        return new HistoryGroupHolder(itemView);
    }

    @Override
    public RecyclerView.ViewHolder createChildViewHolder(ViewGroup parent) {
        // Inflated against the parent without attaching, like the group row.
        View itemView =
                LayoutInflater.from(this.context).inflate(R.layout.item_transfer_history, parent, false);
        return new HistoryItemHolder(itemView);
    }

    /**
     * Binds no extra row content.
     */
    public void bindExtraViewHolder(RecyclerView.ViewHolder holder) {
    }

    @Override
    public void bindGroupViewHolder(RecyclerView.ViewHolder holder, BaseGroupAdapter.GroupInfo groupInfo,
            FileSendView.HistoryGroup data, boolean expand) {
        // The cast relies on createGroupViewHolder having produced this holder type for group
        // rows.
        HistoryGroupHolder groupHolder = (HistoryGroupHolder)holder;
        groupHolder.bind(data, expand);
    }

    @Override
    public void bindChildViewHolder(RecyclerView.ViewHolder holder, BaseGroupAdapter.ChildInfo childInfo, FileItem2 data) {
        HistoryItemHolder childHolder = (HistoryItemHolder)holder;
        // The ChildInfo goes along so check changes can report the row's group and child position.
        childHolder.bind(data, childInfo);
    }

    public interface GroupListener {
    }
}
