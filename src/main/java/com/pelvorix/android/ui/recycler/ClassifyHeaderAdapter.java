package com.pelvorix.android.ui.recycler;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.topclassify.ClassifyGroup;
import com.pelvorix.android.ui.topclassify.ExpandableLayout;
import com.file.es.explorer.cleaner.manager.R;

import java.util.List;

/**
 * Puts one header row in front of the RecyclerView's existing adapter. Outer position p maps to
 * wrapped position p - 1. For example, outer position 3 binds wrapped item 2.
 */
public class ClassifyHeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private RecyclerView.Adapter<RecyclerView.ViewHolder>
			wrappedAdapter;
	private GridLayoutManager layoutManager;
	private Context context;
	private String classifyKey;


	/**
	 * This value must not be a view type the wrapped adapter returns, or its rows would be built
	 * as headers and skipped on bind.
	 */
	private final int headerType = -1;

	/**
	 * The RecyclerView must already have its adapter and a GridLayoutManager. Both are read here
	 * once, so later replacements are not seen. The context must be a FileExplorerActivity,
	 * because it is cast when a header is created.
	 */
	public ClassifyHeaderAdapter(Context context, RecyclerView rv, String key) {
		wrappedAdapter = rv.getAdapter();
		layoutManager = (GridLayoutManager) rv.getLayoutManager();
		this.context = context;
		this.classifyKey = key;
		// The header takes a whole row of the grid.
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				return position == 0 ? layoutManager.getSpanCount() : 1;
			}
		});
		// Changes of the wrapped list reach the RecyclerView through this adapter.
		wrappedAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// If the type matches the headerType integer we want to return
		// our header ViewHolder or else we'll return whatever the
		// wrapped adapter returns in its onCreateVH() method.
		if (viewType == headerType) {
			View header = LayoutInflater.from(context).inflate(R.layout.recyclerview_header, parent, false);
			final LinearLayout layoutSwitch = header.findViewById(R.id.layout_switch);
			final ExpandableLayout expandableLayout = header.findViewById(R.id.exlayout);
			ImageView iv = header.findViewById(R.id.iv_switch);
			TextView tv = header.findViewById(R.id.tv_all);
			expandableLayout.setSwitcher(iv);
			// With no group for the key, the header keeps its layout defaults and no click
			// listener is set on the switch.
			ClassifyGroup group = ((FileExplorerActivity) context).getClassifyManager().getGroup(classifyKey);
			if (group != null) {
				List<View> list = group.getShowViews();
				expandableLayout.setShowViews(list);
				// The expand switch only appears when the group has more than two views.
				if (list.size() <= 2) {
					layoutSwitch.setVisibility(View.GONE);
				} else {
					layoutSwitch.setVisibility(View.VISIBLE);
				}
				layoutSwitch.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						expandableLayout.toggle();
					}
				});
				header.findViewById(R.id.classify_header_divider).setVisibility(View.VISIBLE);
				tv.setVisibility(View.VISIBLE);
				tv.setText(group.getTitle());
			}

			return new RecyclerView.ViewHolder(header) { };
		}
		return wrappedAdapter.onCreateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// If the item at 'position' is a header we don't want the
		// wrapped adapter to bind that view holder because it wasn't
		// created by the wrapped adapter's onCreateVH(). If it isn't
		// a header we offset the position we pass to the wrappedAdapter
		// so that the wrapped adapters positions align with the position
		// within the wrapped adapter, not the position in this adapter.
		if (getItemViewType(position) == headerType) {
			return;
		}
		wrappedAdapter.onBindViewHolder(holder, position - 1);
	}

	/**
	 * An empty wrapped adapter gives 0 rows, so no lone header is shown. Five wrapped items give
	 * six rows.
	 */
	@Override
	public int getItemCount() {
		// The header will count as one item, hence we add 1 to the size
		// of the wrapped adapter's item count.
		return wrappedAdapter.getItemCount() > 0
				? wrappedAdapter.getItemCount() + 1
				: 0;
	}

	@Override
	public int getItemViewType(int position) {
		// 如果想更多header的话可以构建一个headerList,
		// 它放置着当前position应展示的header的布局ID。
		// 然后我们再通过这个headerList.get(position)拿到真正值作为应显示的type的类型
		return position == 0 ? headerType : wrappedAdapter.getItemViewType(position - 1);
	}
}
