/*
 * Filter dialog for the log's file types. The base class builds one checkbox per item and writes
 * each tick straight into that item. On confirm, this class turns the ticked items into a type map
 * and a label and passes both, with the items, to the caller's callback.
 */
package com.pelvorix.android.widget;

import android.content.Context;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.app.log.LogChooseFileTypeItem;

import java.util.HashMap;
import java.util.List;

/**
 * Chooses the file types the log shows; none ticked shows all.
 */
public class FileTypeFilterDialog extends LogChooseDialog {

    public interface Callback {
        void onSelected(String categoryTitle, HashMap<Integer, Integer> map, List<LogChooseFileTypeItem> items);
    }

    private final Callback callback;

    public FileTypeFilterDialog(Context context, Callback callback, List<LogChooseFileTypeItem> items) {
        super(context, R.string.log_choose_file_type, items, true);
        this.callback = callback;
    }

    @Override
    protected void onConfirm() {
        // Each ticked type maps to 1, so the map works as a set of types. An empty map comes with
        // the all-types label from chosenNames.
        HashMap<Integer, Integer> map = new HashMap<>();
        for (LogChooseFileTypeItem item : items) {
            if (item.checked) {
                map.put(item.type, 1);
            }
        }
        // The label joins the ticked names with commas, for example "Images, Videos", or is the
        // all-file-types text when nothing is ticked.
        callback.onSelected(chosenNames(items, R.string.log_choose_all_file_type), map, items);
    }
}
