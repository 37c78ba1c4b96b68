/*
 * Lists the home page followed by every storage path and, on a tap, closes and reports the chosen
 * row's index and path to the listener.
 */
package com.pelvorix.android.ui.dialog;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.AppConfig;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.util.PathUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks where a new window opens: the home page or one of the storages.
 */
public class NewWindowDialog extends ButtonDialog {

    public interface Listener {
        void onWindowChosen(int index, String path);
    }

    private Listener listener;

    public NewWindowDialog(FileExplorerActivity activity) {
        super(activity);
        setTitle(R.string.window_new);
        // paths and names are filled in step, so a row position indexes both: position 0 is always
        // HOME_PATH, and 1 onward are the storages in the order getStoragePaths returns them.
        final List<String> paths = new ArrayList<>();
        List<String> names = new ArrayList<>();
        paths.add(FileExplorerActivity.HOME_PATH);
        names.add(activity.getString(R.string.window_home));
        for (String path : PathUtils.getStoragePaths()) {
            paths.add(path);
            names.add(AppConfig.getStorageName(path));
        }
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closes before calling back; with no listener a tap only closes.
                dismiss();
                if (listener != null) {
                    listener.onWindowChosen(position, paths.get(position));
                }
            }
        });
        setContentView(list);
    }

    /**
     * Returns this so it can be chained with show; it must be set before the user taps.
     */
    public NewWindowDialog setListener(Listener listener) {
        this.listener = listener;
        return this;
    }
}
