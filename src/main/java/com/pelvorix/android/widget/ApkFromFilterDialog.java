/*
 * Shows a checklist of APK sources and reports the ticked ones to the callback on confirm. When no
 * filter has been set yet, the list is built by querying the file searcher for APK records and
 * taking each distinct group name once, with a readable label. onConfirm collects the keys of the
 * checked items as the filter and passes back the title, the full list and the checked subset.
 */
package com.pelvorix.android.widget;

import android.content.Context;

import app.common.DailyReportBuilder;
import app.common.FileQuery;
import app.common.FileRecord2;
import app.common.FileSearcher;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.log.LogChooseFileTypeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the sources (apps or folders) whose APKs the log shows; none ticked shows every APK.
 * Until a filter is set, the sources are those of the APKs in the record of new files.
 */
public class ApkFromFilterDialog extends LogChooseDialog {

    public interface Callback {
        void onSelected(String categoryTitle, ArrayList<String> apkFromFilter,
                        List<LogChooseFileTypeItem> apkTypeList, List<LogChooseFileTypeItem> apkFromList);
    }

    private final Callback callback;

    public ApkFromFilterDialog(Context context, Callback callback, boolean filterSet,
                               ArrayList<LogChooseFileTypeItem> apkTypeItems,
                               ArrayList<LogChooseFileTypeItem> apkFromItems) {
        // filterSet picks the list: when true, the apkTypeItems passed in; when false, a fresh
        // list from loadSources.
        super(context, R.string.log_choose_apk_from, filterSet ? apkTypeItems : loadSources(), true);
        this.callback = callback;
    }

    private static ArrayList<LogChooseFileTypeItem> loadSources() {
        FileQuery query = new FileQuery();
        query.addCategory(FileQuery.APK);
        ArrayList<LogChooseFileTypeItem> sources = new ArrayList<>();
        List<String> keys = new ArrayList<>();
        DailyReportBuilder names = new DailyReportBuilder();
        for (FileRecord2 record : FileSearcher.getInstance().query(query)) {
            String key = record.getGroupName();
            // Keeps each group name once, in the order the query returns them; for example,
            // records grouped A, B, A give two items, A then B.
            if (!keys.contains(key)) {
                keys.add(key);
                // An empty group name gets the Others label; any other key gets its label from
                // resolveGroupName.
                sources.add(new LogChooseFileTypeItem(FileQuery.APK, key, key.isEmpty()
                        ? FexApplication.getInstance().getString(R.string.others) : names.resolveGroupName(key)));
            }
        }
        return sources;
    }

    @Override
    protected void onConfirm() {
        ArrayList<String> filter = new ArrayList<>();
        ArrayList<LogChooseFileTypeItem> chosen = new ArrayList<>();
        for (LogChooseFileTypeItem item : items) {
            if (item.checked) {
                filter.add(item.key);
                chosen.add(item);
            }
        }
        // chosenNames builds the title from items, with log_choose_all_apks_type as its fallback;
        // the full list is passed as a new ArrayList, separate from items.
        callback.onSelected(chosenNames(items, R.string.log_choose_all_apks_type), filter,
                new ArrayList<>(items), chosen);
    }
}
