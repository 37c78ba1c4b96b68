package com.pelvorix.android.pop;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.List;

/**
 * The app's user settings.
 */
public class AppSettings {

    public static final String KEY_SHOW_HIDDEN_FILES = "show_hidden_files";
    private static final String KEY_DOCUMENT_EXTS = "document_exts";
    private static final String DEFAULT_DOCUMENT_EXTS = "txt,pdf,doc,docx,xls,xlsx,ppt,pptx,epub";

    private final SharedPreferences prefs;

    private AppSettings(Context context) {
        prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    public static AppSettings getInstance() {
        // SharedPreferences are cached by the framework, so this wrapper is cheap.
        return new AppSettings(FexApplication.getInstance());
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    /** One of FileComparator's sort types. */
    public int getSortType() {
        return prefs.getInt("sort_type", 0);
    }

    public void setSortType(int sortType) {
        prefs.edit().putInt("sort_type", sortType).apply();
    }

    public boolean isShowHiddenFiles() {
        return prefs.getBoolean(KEY_SHOW_HIDDEN_FILES, false);
    }

    /** Adds the extensions, without dots, that make a file a document. */
    public void loadDocumentExts(List<String> out) {
        String exts = prefs.getString(KEY_DOCUMENT_EXTS, DEFAULT_DOCUMENT_EXTS);
        if (!exts.isEmpty()) {
            out.addAll(Arrays.asList(exts.split(",")));
        }
    }

    public DateFormat getDateFormat() {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
    }
}
