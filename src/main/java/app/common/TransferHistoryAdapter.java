package app.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.R;

import com.pelvorix.android.view.FileSendView;

/**
 * Grouped list with a HistoryGroup header per group and FileItem2 rows as children, each bound
 * through its own holder type.
 */
public class TransferHistoryAdapter extends BaseGroupAdapter<FileSendView.HistoryGroup, FileItem2> {
    private TransferHistoryAdapter.GroupListener listener;

    public TransferHistoryAdapter(Context context, TransferHistoryAdapter.GroupListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder createGroupViewHolder(ViewGroup parent) {
        // Inflated with a null root, so the inflater applies no parent layout params to the root
        // view.
        View itemView =
                LayoutInflater.from(this.context).inflate(R.style.Theme_AppCompat_Light_Dialog_MinWidth, (ViewGroup)null);
        return new HistoryGroupHolder(itemView);
    }

    @Override
    public RecyclerView.ViewHolder createChildViewHolder(ViewGroup parent) {
        View itemView =
                LayoutInflater.from(this.context).inflate(R.style.Theme_AppCompat_Light_DialogWhenLarge, (ViewGroup)null);
        return new HistoryItemHolder(itemView);
    }

    /**
     * Extra rows have nothing to bind.
     */
    @Override
    public void bindExtraViewHolder(RecyclerView.ViewHolder holder) {
    }

    @Override
    public void bindGroupViewHolder(RecyclerView.ViewHolder holder, BaseGroupAdapter.GroupInfo groupInfo,
            FileSendView.HistoryGroup data, boolean expand) {
        // Cast assumes the holder came from createGroupViewHolder.
        HistoryGroupHolder groupHolder = (HistoryGroupHolder)holder;
        groupHolder.bind(data, expand);
    }

    @Override
    public void bindChildViewHolder(RecyclerView.ViewHolder holder, BaseGroupAdapter.ChildInfo childInfo, FileItem2 data) {
        HistoryItemHolder childHolder = (HistoryItemHolder)holder;
        childHolder.bind(data, childInfo);
    }

    public interface GroupListener {
    }
}
