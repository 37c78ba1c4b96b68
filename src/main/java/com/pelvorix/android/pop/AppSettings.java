package com.pelvorix.android.pop;

import android.content.Context;
import android.content.SharedPreferences;

import com.permission.runtime.PermissionChecker;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's user settings.
 */
public class AppSettings {

    public static final String KEY_SHOW_HIDDEN_FILES = "show_hidden_files";
    /** Whether new files are told in a notification. */
    public static final String KEY_NEW_FILE_NOTIFICATION = "new_file_notification";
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

    /** One of FileComparator's sort types. */
    public int getSortType() {
        return prefs.getInt("sort_type", 0);
    }

    public void setSortType(int sortType) {
        prefs.edit().putInt("sort_type", sortType).apply();
    }

    /** Whether new files on the storage are watched for. */
    public boolean isRealtimeMonitorEnabled() {
        return prefs.getBoolean("realtime_monitor", false);
    }

    public void setRealtimeMonitorEnabled(boolean enabled) {
        putBoolean("realtime_monitor", enabled);
    }

    /** The monitor can watch only a storage that the app may read. */
    public boolean isRealtimeMonitorAvailable() {
        return PermissionChecker.hasPermissions(FexApplication.getInstance());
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

    /** The folders opened as windows when the explorer starts, each ending with "/". */
    public List getWindowPaths() {
        String paths = prefs.getString("window_paths", "");
        return paths.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(paths.split("\n")));
    }

    public void setWindowPaths(List paths) {
        StringBuilder joined = new StringBuilder();
        for (Object path : paths) {
            joined.append(joined.length() == 0 ? "" : "\n").append(path);
        }
        prefs.edit().putString("window_paths", joined.toString()).apply();
    }

    /** Stores a remote-config setting. */
    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /** The config server's address; empty when there is none. */
    public String getConfigUrl() {
        return prefs.getString("config_url", "");
    }

    /** The extra key the remote config asks subscription purchases to carry. */
    public String getPayExtra() {
        return prefs.getString("pay_extra", "");
    }

    /** Where the premium page was opened from last. */
    public int getPremiumSource() {
        return prefs.getInt("premium_source", 0);
    }

    public void setPremiumSource(int source) {
        prefs.edit().putInt("premium_source", source).apply();
    }

    /** The log shows the files that appeared after this time (ms). */
    public long getLogClearedTime() {
        return prefs.getLong("log_cleared_time", 0);
    }

    public void clearLogs() {
        prefs.edit().putLong("log_cleared_time", System.currentTimeMillis()).apply();
    }

    /** Whether the explorer still has its one-time auto-backup banner to show. */
    public boolean isAutoBackupBannerEnabled() {
        return prefs.getBoolean("auto_backup_banner", true);
    }

    public void setAutoBackupBannerEnabled(boolean enabled) {
        putBoolean("auto_backup_banner", enabled);
    }

    /** The cloud folder that auto backup writes to (gdrive://...); empty until one is chosen. */
    public String getNetDiskBackupPath() {
        return prefs.getString("net_disk_backup_path", "");
    }

    public void setNetDiskBackupPath(String path) {
        prefs.edit().putString("net_disk_backup_path", path).apply();
    }

    /** When auto backup last ran (ms). */
    public long getLastBackupTime() {
        return prefs.getLong("last_backup_time", 0);
    }

    public void setLastBackupTime(long time) {
        prefs.edit().putLong("last_backup_time", time).apply();
    }
}
