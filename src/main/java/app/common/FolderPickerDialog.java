/*
 * Shows a dialog that lists FileEntry paths, marks the one equal to the net disk backup path in
 * AppSettings, and reports taps to a SelectionListener. The constructor inflates the layout, finds
 * the current entry and sets up the list, which is shown only when items is non-empty. Its height
 * is capped at three and a half rows. Tapping a row or the add row first dismisses the dialog. The
 * listener is read at click time, so it can be set after construction.
 */
package app.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.esclasses.ESImageView;
import com.pelvorix.android.pop.esclasses.ThemedInflater;
import com.pelvorix.android.ui.dialog.ButtonDialog;
import com.pelvorix.fs.FileEntry;
import com.file.es.explorer.cleaner.manager.R;

import java.util.List;

public class FolderPickerDialog {

    private Context context;
    private List<FileEntry> items;
    /**
     * -1 means no item matched the current path, so the adapter highlights no row.
     */
    private int selectedIndex = -1;

    private ButtonDialog dialog;

    private ListView listView;
    private ItemAdapter adapter;

    public interface SelectionListener {
        void onAddClick();

        void onSelected(int index, String path);
    }

    private SelectionListener listener;

    public FolderPickerDialog(Context context, List<FileEntry> items) {

        this.context = context;
        this.items = items;

        init();
    }

    private void init() {
        // Inflated with no parent; the view then becomes the content of the ButtonDialog.
        LinearLayout view = (LinearLayout) ThemedInflater.from(context).inflate(R.layout.dialog_folder_picker, null);
        dialog = new ButtonDialog.AlertDialogBuilder(context).setView(view).create();

        listView = view.findViewById(R.id.list_view);
        // With a null or empty list the list view is hidden, but the add row still works.
        if (items != null && items.size() > 0) {
            selectCurrent();
            setupList();
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
        }
        view.findViewById(R.id.add_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onAddClick();
                }
            }
        });
    }

    private void selectCurrent() {
        String currentPath = AppSettings.getInstance().getNetDiskBackupPath();
        // Paths must equal the setting exactly; break keeps the first match when paths repeat.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getPath().equals(currentPath)) {
                selectedIndex = i;
                break;
            }
        }
    }

    private void setupList() {
        adapter = new ItemAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissal comes before the check, so tapping the already selected row just
                // closes the dialog without calling the listener.
                dismiss();
                if (selectedIndex == position) {
                    return;
                }
                // selectedIndex is updated before the listener runs, so any later getView marks
                // the new row.
                selectedIndex = position;

                FileEntry item = items.get(position);

                if (listener != null) {
                    listener.onSelected(position, item.getPath());
                }
            }
        });

        // Scrolls the list so the current row is in view.
        listView.setSelection(selectedIndex);

        int size = items.size();

        int itemHeight = listView.getContext().getResources().getDimensionPixelOffset(R.dimen.dp_64);

        // More than 3.5 items, that is four or more, caps the height at 3.5 rows. With itemHeight
        // 192, six items give (int)(192 * 3.5) = 672, while two items give 2 * 192 = 384.
        float max = 3.5f;
        int height;
        if (size > max) {
            height = (int) (itemHeight * max);
        } else {
            height = size * itemHeight;
        }

        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        // The height is applied only when the list view already has layout params; otherwise its
        // layout height is left unchanged.
        if (layoutParams != null) {
            layoutParams.height = height;
        }
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the outer items and selectedIndex directly, so every getView reflects the latest
     * selection.
     */
    private class ItemAdapter extends BaseAdapter {

        private Context context;

        private ItemAdapter(Context context) {
            this.context = context;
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
            // Every row reports id 0; callers must use the position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // New rows inflate the layout and cache their child views in the tag; recycled rows
            // reuse the cached holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_selecte_netdisk, parent, false);
                holder = new ViewHolder();
                holder.thumbnail = convertView.findViewById(R.id.thumbnail);
                holder.name = convertView.findViewById(R.id.name);
                holder.selectedFlag = convertView.findViewById(R.id.selected_flag);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.name.setText(items.get(position).getPath());
            holder.thumbnail.setLeftCornerImage(context.getResources().getDrawable(R.drawable.networkdisk_gdrive_corner));
            // Both branches set visibility and color, because a recycled row may still show the
            // selected state of an earlier position.
            if (position == selectedIndex) {
                holder.selectedFlag.setVisibility(View.VISIBLE);
                holder.name.setTextColor(context.getResources().getColor(R.color.c_2274e6));
            } else {
                holder.selectedFlag.setVisibility(View.GONE);
                holder.name.setTextColor(context.getResources().getColor(R.color.c_333333));
            }

            return convertView;
        }

        private class ViewHolder {
            ESImageView thumbnail;
            TextView name;
            ImageView selectedFlag;
        }
    }

    public void show() {
        // Shown as cancelable by back and by an outside touch on every call.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
