/*
 * Lists the items that HiddenFileManager reports as hidden and lets the user restore one item,
 * restore all of them, or open one, which finishes the activity and hands a path and directory
 * flag back as the result. HiddenFileManager.getHiddenItems fills the hiddenItems array, which
 * HideListAdapter turns into rows. Each row's restore and open buttons carry the row position as a
 * tag, and the two shared click listeners use that tag to index back into hiddenItems, with -1
 * marking rows that have no real item. After each restore the array is read again, a new adapter
 * is set, and the manager is saved with its dirty flag cleared.
 */
package com.pelvorix.android.pop.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.file.es.explorer.cleaner.manager.R;

import com.pelvorix.android.pop.esclasses.ThemedInflater;
import com.pelvorix.android.pop.utils.HiddenFileManager;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.FileType;

import app.common.ActionMenuItem;
import app.common.BaseActivity;
import app.common.LogThumbHelper;

import java.util.List;

public class HideListActivity extends BaseActivity {
    /**
     * Latest snapshot from HiddenFileManager; it may be null or empty. Button tags are indices
     * into it, so it must be replaced together with the adapter whenever the list is reloaded.
     */
    private HiddenFileManager.HiddenItem[] hiddenItems = null;
    private ListView listView = null;
    private HideListAdapter adapter;
    private ThemeManager theme;
    private HiddenFileManager.HiddenItem selectedItem = null;
    /**
     * Set to true by both the single restore and the restore-all action.
     */
    private boolean dataChanged = false;

    /**
     * Unhides the clicked row's item, rebuilds the list from a fresh snapshot, and then persists
     * the change.
     */
    public View.OnClickListener restoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the position set in getView; -1 means a placeholder row or a position
            // with no item, so there is nothing to restore.
            int pos = ((Integer) v.getTag()).intValue();
            if (pos == -1) {
                return;
            }

            // Scroll state is captured before the adapter is swapped, because setting a new
            // adapter resets the list to the top; it is put back afterwards.
            Parcelable scrollPos = HideListActivity.this.listView.onSaveInstanceState();
            HiddenFileManager.HiddenItem select = HideListActivity.this.hiddenItems[pos];

            HideListActivity.this.dataChanged = true;
            HiddenFileManager.unhide(select.path);
            // Positions shift after a reload: restoring position 1 of three items leaves two items
            // at positions 0 and 1, and getView re-tags the buttons to match.
            HideListActivity.this.hiddenItems = HiddenFileManager.getHiddenItems();
            if (HideListActivity.this.hiddenItems == null || HideListActivity.this.hiddenItems.length == 0) {
                // Nothing left: show a single placeholder row
                HiddenFileManager.HiddenItem[] tempList = new HiddenFileManager.HiddenItem[1];
                // A null path makes getView draw the empty-message row and tag its buttons with
                // -1, so clicks on it do nothing.
                HiddenFileManager.HiddenItem empty = new HiddenFileManager.HiddenItem(null, false, null);
                tempList[0] = empty;
                HideListActivity.this.adapter = new HideListAdapter(HideListActivity.this,
                        R.layout.hide_list_item, tempList);
            } else {
                HideListActivity.this.adapter = new HideListAdapter(HideListActivity.this,
                        R.layout.hide_list_item, HideListActivity.this.hiddenItems);
            }
            HideListActivity.this.listView.setAdapter(HideListActivity.this.adapter);
            HideListActivity.this.adapter.notifyDataSetChanged();
            // Any failure to restore the scroll position is ignored, and the restore itself still
            // stands.
            try {
                HideListActivity.this.listView.onRestoreInstanceState(scrollPos);
            } catch (Exception e) {
            }

            // The dirty flag is cleared only when save returns normally; if save throws, the flag
            // keeps its value and the error is ignored.
            try {
                HiddenFileManager.save();
                HiddenFileManager.dirty = false;
            } catch (Exception e) {
            }
        }

    };

    /*
     * Returns the selected item's path and type to the caller.
     */
    public View.OnClickListener openClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same tag convention as the restore button: -1 means a row with no real item.
            int pos = ((Integer) v.getTag()).intValue();
            if (pos == -1) {
                return;
            }

            HideListActivity.this.selectedItem = HideListActivity.this.hiddenItems[pos];
            // When no path to select is returned, setResult is skipped, so the caller gets
            // Android's default canceled result, but the activity still finishes.
            String pathToSelect = HiddenFileManager.getPathToSelect(HideListActivity.this.selectedItem.path);
            if (pathToSelect != null) {
                Intent intent = new Intent();
                Bundle data = new Bundle();
                data.putString("path", pathToSelect);
                // The directory flag comes from the hidden item itself, not from the mapped path.
                data.putBoolean("isDir", HideListActivity.this.selectedItem.isDirectory);
                intent.putExtras(data);
                HideListActivity.this.setResult(RESULT_OK, intent);
            }
            HideListActivity.this.finish();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(com.file.es.explorer.cleaner.manager.R.string.location_hidelist);
        setTitle(com.file.es.explorer.cleaner.manager.R.string.location_hidelist);
        setContentView(R.layout.hide_list);

        initViews();
    }

    /**
     * Sets up the list and loads the hidden items once, when the activity is created.
     */
    private void initViews() {
        findViewById(com.file.es.explorer.cleaner.manager.R.id.float_label).setVisibility(View.GONE);
        this.listView = (ListView) findViewById(com.file.es.explorer.cleaner.manager.R.id.listview);
        this.theme = ThemeManager.getInstance();
        // The divider color comes from the current theme and its height from the spacer dimension.
        this.listView.setDivider(
                new ColorDrawable(theme.getColor(com.file.es.explorer.cleaner.manager.R.color.es_base_divider_color)));
        this.listView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.spacer));
        TextView empty = (TextView) findViewById(com.file.es.explorer.cleaner.manager.R.id.empty);
        empty.setText(com.file.es.explorer.cleaner.manager.R.string.hide_list_empty);
        // Android shows the empty view while the list has no adapter or an empty one, which is the
        // case when nothing is hidden at start.
        this.listView.setEmptyView(empty);

        this.hiddenItems = HiddenFileManager.getHiddenItems();
        // No adapter is set for a null or empty snapshot, so the empty view shows instead of the
        // placeholder row used after a single restore.
        if (!(this.hiddenItems == null || this.hiddenItems.length == 0)) {
            this.adapter = new HideListAdapter(this, R.layout.hide_list_item, this.hiddenItems);
            this.listView.setAdapter(this.adapter);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes at once and returns true, so the base class never sees the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void addMenuItems(List<ActionMenuItem> items) {
        // Adds a toolbar action that restores every hidden item.
        items.add(new ActionMenuItem(com.file.es.explorer.cleaner.manager.R.drawable.toolbar_restore,
                com.file.es.explorer.cleaner.manager.R.string.hide_list_restore_all)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // With nothing hidden the action does nothing and shows no toast.
                        if (HideListActivity.this.hiddenItems != null && HideListActivity.this.hiddenItems.length > 0) {
                            HideListActivity.this.dataChanged = true;
                            HiddenFileManager.unhideAll();
                            // Reloading sits inside the try, so if save throws, the list is not
                            // refreshed, but the toast below still shows.
                            try {
                                HiddenFileManager.save();
                                HiddenFileManager.dirty = false;
                                HideListActivity.this.hiddenItems = HiddenFileManager.getHiddenItems();
                                HideListActivity.this.adapter = new HideListAdapter(HideListActivity.this,
                                        R.layout.hide_list_item, HideListActivity.this.hiddenItems);
                                HideListActivity.this.listView.setAdapter(
                                        HideListActivity.this.adapter);
                                HideListActivity.this.adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                            }
                            ToastUtils.show(HideListActivity.this,
                                    com.file.es.explorer.cleaner.manager.R.string.hidelist_clean, Toast.LENGTH_LONG);
                        }
                        // Returns false, so the click is reported as not consumed.
                        return false;
                    }
                }));
    }

    /**
     * Keeps its own reference to the array it was built with, so getView reads the same array as
     * the adapter, including the one-row placeholder array.
     */
    public class HideListAdapter extends ArrayAdapter<HiddenFileManager.HiddenItem> {
        private HiddenFileManager.HiddenItem[] items;

        public HideListAdapter(Context context, int textViewResourceId, HiddenFileManager.HiddenItem[] objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, so texts, listeners and tags are set again on every call,
            // since the old row may have held another item.
            View loView = convertView;
            if (loView == null) {
                loView = ThemedInflater.from((getContext())).inflate(R.layout.hide_list_item,
                        null);
                loView.setFocusable(false);
            }
            Button restore = (Button) loView.findViewById(com.file.es.explorer.cleaner.manager.R.id.hidelist_delete);
            restore.setText(com.file.es.explorer.cleaner.manager.R.string.action_restore);
            restore.setOnClickListener(HideListActivity.this.restoreClickListener);
            Button open = (Button) loView.findViewById(com.file.es.explorer.cleaner.manager.R.id.hidelist_open);
            open.setText(com.file.es.explorer.cleaner.manager.R.string.action_open);
            open.setOnClickListener(HideListActivity.this.openClickListener);

            // A position outside the array leaves item null, and that row then gets -1 tags.
            HiddenFileManager.HiddenItem item = null;
            try {
                item = this.items[position];
            } catch (Exception ex) {
            }

            if (item != null) {
                ImageView icon = (ImageView) loView.findViewById(com.file.es.explorer.cleaner.manager.R.id.hidelist_item_icon);
                TextView name = (TextView) loView.findViewById(com.file.es.explorer.cleaner.manager.R.id.hidelist_item_name);
                TextView path = (TextView) loView.findViewById(com.file.es.explorer.cleaner.manager.R.id.hidelist_item_path);
                if (item.path != null) {
                    // Restore, path and icon are made visible again because a recycled view may
                    // come from the placeholder row, where they were hidden.
                    restore.setVisibility(View.VISIBLE);
                    path.setVisibility(View.VISIBLE);
                    icon.setVisibility(View.VISIBLE);
                    String mime;
                    Drawable d = null;
                    // Folders use the DIRECTORY type name and files use the type from FileUtils,
                    // turned into a string; any exception leaves d null.
                    try {
                        if (item.isDirectory == true) {
                            LogThumbHelper.init(FileExplorerActivity.getInstance());
                            mime = FileType.DIRECTORY.getName();
                            d = LogThumbHelper.getIconByType(mime);
                        } else {
                            LogThumbHelper.init(FileExplorerActivity.getInstance());
                            mime = String.valueOf(FileUtils.getFileType(item.path));
                            d = LogThumbHelper.getIconByType(mime);
                        }
                    } catch (Exception e) {
                    }

                    // When no icon was found, a built-in folder or unknown-file image is used.
                    if (d != null) {
                        icon.setImageDrawable(d);
                    } else {
                        if (item.isDirectory == true) {
                            icon.setImageResource(com.file.es.explorer.cleaner.manager.R.drawable.format_folder);
                        } else {
                            icon.setImageResource(com.file.es.explorer.cleaner.manager.R.drawable.format_unkown);
                        }
                    }

                    String nameStr = PathUtils.getFileName(item.path);
                    // A null file name is shown as "/".
                    name.setText(nameStr == null ? "/" : nameStr);
                    path.setVisibility(View.VISIBLE);
                    // The second line shows the item's location, formatted by getDisplayPath, not
                    // the item's own path.
                    path.setText(PathUtils.getDisplayPath(item.location));
                    // These tags are the positions the two click listeners index into hiddenItems
                    // with.
                    restore.setTag(Integer.valueOf(position));
                    open.setTag(Integer.valueOf(position));
                } else {
                    // Placeholder row: only the centered empty message stays visible.
                    restore.setVisibility(View.GONE);
                    open.setVisibility(View.GONE);
                    icon.setVisibility(View.GONE);
                    path.setVisibility(View.GONE);
                    name.setText(com.file.es.explorer.cleaner.manager.R.string.hide_list_empty);
                    name.setGravity(Gravity.CENTER);

                    // Placeholder row: size height and padding relative to the icon height
                    ViewGroup.LayoutParams params = name.getLayoutParams();
                    double iconHeight = icon.getLayoutParams().height;
                    // Scales the placeholder to the icon size. For example, an icon height of 72
                    // px gives scale = 2, a row height of 86 px and a bottom padding of 10 px.
                    double scale = iconHeight / 36;
                    params.height = (int) (scale * 43);
                    name.setLayoutParams(params);
                    name.setPadding(0, 0, 0, (int) (scale * 5));

                    // Tag -1 so any click on this row is ignored.
                    restore.setTag(Integer.valueOf(-1));
                    open.setTag(Integer.valueOf(-1));
                }
            } else {
                // No item exists at this position, so both buttons are made inert.
                restore.setTag(Integer.valueOf(-1));
                open.setTag(Integer.valueOf(-1));
            }
            // A transparent background clears any background left on a recycled view.
            loView.setBackgroundColor(Color.TRANSPARENT);
            // The row is returned with its tags set, ready for the shared listeners.
            return loView;
        }
    }
}
