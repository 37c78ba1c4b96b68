/*
 * Lets the user view, add and remove the entries stored through AppSettings' document-extension
 * methods. onCreate loads the stored list into IgnoreListAdapter and wires a clear-all button and
 * an add button. Each change is written to AppSettings first, then mirrored in the adapter's list,
 * and notifyDataSetChanged redraws the list. Adding goes through an InputDialog whose input is
 * saved straight to settings, and the list is rebuilt from settings when the dialog is dismissed.
 * Each row's close button removes that one entry.
 */
package com.pelvorix.android.pop.app;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.esclasses.ESActivity;
import com.pelvorix.android.pop.esclasses.ThemedInflater;
import com.pelvorix.android.ui.dialog.InputDialog;

import java.util.ArrayList;
import java.util.List;

public class DocumentExtModifyList extends ESActivity {
    private android.widget.ListView ignoreListView;

    /**
     * Owns the List shown on screen. The click handlers and reloadList edit that list in place
     * through getItems(), so the activity and the adapter share one list object.
     */
    private IgnoreListAdapter adapter;

    private TextView titleView;
    private TextView headerView;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.document_ext_modify_list);
        setTheme(com.file.es.explorer.cleaner.manager.R.style.cursorTheme);

        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(com.file.es.explorer.cleaner.manager.R.string.add_document_format);
        headerView = (TextView) findViewById(com.file.es.explorer.cleaner.manager.R.id.header);
        headerView.setText(com.file.es.explorer.cleaner.manager.R.string.document_format_list_clear_all);

        setTitle(com.file.es.explorer.cleaner.manager.R.string.document_ext_setttings_title);

        Button button = (Button) findViewById(com.file.es.explorer.cleaner.manager.R.id.clearAll);
        button.setFocusable(true);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears settings first, then the in-memory list, so the screen matches storage
                // without reading it again.
                AppSettings.getInstance().clearDocumentExts();
                adapter.getItems().clear();
                adapter.notifyDataSetChanged();
            }
        });
        View addButton = findViewById(com.file.es.explorer.cleaner.manager.R.id.add_ignore_list);
        addButton.setFocusable(true);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDialog(DocumentExtModifyList.this);
            }
        });
        initList();
    }

    private void initList() {
        ignoreListView = (ListView) findViewById(com.file.es.explorer.cleaner.manager.R.id.ignore_list);
        List<String> items = new ArrayList<String>();
        // loadDocumentExts fills the list it is given, which is the object the adapter keeps and
        // later edits.
        AppSettings.getInstance().loadDocumentExts(items);
        adapter = new IgnoreListAdapter(DocumentExtModifyList.this, items);
        ignoreListView.setAdapter(adapter);
        // A cache color hint of 0 is transparent, so the list background shows through while
        // scrolling.
        ignoreListView.setCacheColorHint(0);
        // Needed so the focusable remove button inside each row can take focus.
        ignoreListView.setItemsCanFocus(true);
    }

    /**
     * Rebuilds from settings instead of appending the typed text, so the list shows whatever
     * addDocumentExt actually stored. It also runs when the dialog is dismissed with no input.
     */
    private void reloadList() {
        adapter.getItems().clear();
        AppSettings.getInstance().loadDocumentExts(adapter.getItems());
        adapter.notifyDataSetChanged();
    }

    protected void onResume() {
        super.onResume();
    }

    public void showAddDialog(Context context) {
        InputDialog dialog = new InputDialog(this);
        // The listener only saves the input. The display is refreshed by the dismiss listener
        // below.
        dialog.setOnInputListener(new InputDialog.OnInputListener() {

            @Override
            public void onInput(String input) {
                AppSettings.getInstance().addDocumentExt(input);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                reloadList();
            }
        });
        dialog.show();
    }

    /**
     * Binds the shared list of strings to rows. The position doubles as the item id because the
     * entries have no other key.
     */
    public final class IgnoreListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        private List<String> items;

        public IgnoreListAdapter(Context c, List<String> aList) {

            inflater = ThemedInflater.from(c);
            items = aList;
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
            View v;
            ViewHolder holder;
            // Inflates and caches child views only for new rows. Recycled rows reuse the
            // ViewHolder stored in their tag.
            if (convertView == null) {
                v = inflater.inflate(R.layout.document_ext_list_item, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) v.findViewById(R.id.icon);
                // Rows show only the text and the remove button, so the icon is hidden once when
                // the row is created.
                holder.icon.setVisibility(View.GONE);
                holder.pkgName = (TextView) v.findViewById(com.file.es.explorer.cleaner.manager.R.id.pkgname);
                holder.button = (ImageView) v.findViewById(com.file.es.explorer.cleaner.manager.R.id.taskman_list_item_button);
                holder.button.setImageDrawable(getResources().getDrawable(com.file.es.explorer.cleaner.manager.R.drawable.setting_close));
                holder.button.setFocusable(true);
                // The row itself is not focusable, so keyboard focus lands on its remove button.
                v.setFocusable(false);
                v.setTag(holder);
            }
            else {
                v = convertView;
                holder = (ViewHolder) v.getTag();
            }

            // The listener is replaced on every bind, because a recycled row would otherwise
            // remove the entry it showed earlier.
            final String item = items.get(position);
            holder.button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AppSettings.getInstance().removeDocumentExt(item);
                    // remove(Object) is chosen because item is a String. It removes the first
                    // equal entry, so with duplicates only one row disappears.
                    adapter.getItems().remove(item);
                    adapter.notifyDataSetChanged();
                }

            });
            holder.pkgName.setText(item);

            return v;
        }

        public List<String> getItems() {
            return items;
        }
    }

    /**
     * Holds a row's child views in its tag so findViewById runs once per inflated row.
     */
    private static class ViewHolder {
        ImageView icon;

        TextView pkgName;

        ImageView button;
    }
}
