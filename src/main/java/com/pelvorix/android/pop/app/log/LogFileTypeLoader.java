/*
 * Builds the log's file-type filter rows from a fixed list of category names, each unchecked and
 * with no source key.
 */
package com.pelvorix.android.pop.app.log;

import android.content.Context;

import app.common.FileQuery;

import com.file.es.explorer.cleaner.manager.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The file types the log can be filtered by, none chosen.
 */
public class LogFileTypeLoader {

    private static final int[] NAMES = {R.string.category_pic, R.string.category_music, R.string.category_video,
            R.string.category_book, R.string.category_apk, R.string.log_type_archive, R.string.log_type_other};

    public static List<LogChooseFileTypeItem> loadItems(Context context) {
        List<LogChooseFileTypeItem> items = new ArrayList<>();
        for (int i = 0; i < NAMES.length; i++) {
            // Types are numbered from FileQuery.IMAGE in NAMES order, so NAMES must follow
            // FileQuery's category order. For example, the third row gets IMAGE + 2.
            items.add(new LogChooseFileTypeItem(FileQuery.IMAGE + i, null, context.getString(NAMES[i])));
        }
        return items;
    }
}
