/*
 * Backs a plain list menu with two fixed entries built in the constructor. getView reuses row
 * views through a ViewHolder kept in each view's tag, and callers read a row's type from the
 * MenuEntry that getItem returns.
 */
package com.pelvorix.android.ui.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.file.es.explorer.cleaner.manager.R;

import java.util.ArrayList;
import java.util.List;

public class MenuItemAdapter extends BaseAdapter {

	Context context;
	 List<MenuEntry> items = null;

	public MenuItemAdapter(Context context) {
        this.context = context;
        items = buildMenuItems(context);
    }

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		// A null convertView means there is no recycled row, so a new row and holder are made.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated with no parent, so the layout params of the item layout's root are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_menu_entry, null);
			viewHolder.text = convertView.findViewById(R.id.item_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.text.setText(items.get(position).title);
		return convertView;
	}

	private List<MenuEntry> buildMenuItems(Context context) {
		List<MenuEntry> items = new ArrayList<MenuEntry>();
		// Types 0 and 1 follow list order, so position and type match for both entries.
		items.add(new MenuEntry(0, context.getResources().getString(R.string.ad_unlock_all_unlock)));
		items.add(new MenuEntry(1, context.getResources().getString(R.string.menu_theme)));

		return items;
	}

	public class MenuEntry {
		public String title;
		public int type;	//0 unlock 1 themes
		MenuEntry(int type, String title) {
			this.type = type;
			this.title = title;
		}
	}

	static class ViewHolder {
		TextView text;
	}
}
