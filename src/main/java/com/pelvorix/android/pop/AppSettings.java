/*
 * Wraps the "app_settings" preferences file in typed getters and setters, each tied to a fixed key
 * with its default written in the call. Every instance reads the same file, so a value stored
 * through one instance is seen by the next, and every write goes through apply(). Document
 * extensions are kept as one comma-joined string and window paths as one newline-joined string, so
 * load, change and store must round-trip through those separators. Some defaults depend on
 * StoragePaths or the device model and are worked out on each read.
 */
package com.pelvorix.android.pop;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.permission.runtime.PermissionChecker;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The app's user settings.
 */
public class AppSettings {

    /**
     * Public so screens can pass it to getBoolean and putBoolean; isShowHiddenFiles reads the same
     * key with a false default.
     */
    public static final String KEY_SHOW_HIDDEN_FILES = "show_hidden_files";
    /** Whether new files are told in a notification. */
    public static final String KEY_NEW_FILE_NOTIFICATION = "new_file_notification";
    /**
     * The default list applies only while the key has never been stored; once clearDocumentExts
     * stores an empty string, the defaults no longer come back.
     */
    private static final String KEY_DOCUMENT_EXTS = "document_exts";
    private static final String DEFAULT_DOCUMENT_EXTS = "txt,pdf,doc,docx,xls,xlsx,ppt,pptx,epub";

    private final SharedPreferences prefs;

    /**
     * Private, so instances come only from getInstance, and each one is bound to the application
     * context.
     */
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
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after this call already sees the new value.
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

    /** Whether new files on the storage are watched for. */
    public boolean isRealtimeMonitorEnabled() {
        return prefs.getBoolean("realtime_monitor", false);
    }

    public void setRealtimeMonitorEnabled(boolean enabled) {
        putBoolean("realtime_monitor", enabled);
    }

    /** The monitor can watch only a storage that the app may read. */
    public boolean isRealtimeMonitorAvailable() {
        // The permission state is read on every call, so the answer changes as soon as access is
        // granted, without a restart.
        return PermissionChecker.hasPermissions(FexApplication.getInstance());
    }

    public boolean isShowHiddenFiles() {
        return prefs.getBoolean(KEY_SHOW_HIDDEN_FILES, false);
    }

    /** Adds the extensions, without dots, that make a file a document. */
    public void loadDocumentExts(List<String> out) {
        // With nothing stored, the defaults give nine entries: txt, pdf, doc, docx, xls, xlsx,
        // ppt, pptx and epub.
        String exts = prefs.getString(KEY_DOCUMENT_EXTS, DEFAULT_DOCUMENT_EXTS);
        // Splitting an empty string would add one empty entry, so a cleared list is skipped and
        // adds nothing.
        if (!exts.isEmpty()) {
            out.addAll(Arrays.asList(exts.split(",")));
        }
    }

    /** Adds an extension, kept in lower case as the categories compare it; a known one is kept once. */
    public void addDocumentExt(String ext) {
        // The whole list is loaded first, so the check also sees the defaults on first use. For
        // example, adding "MD" to the defaults stores
        // "txt,pdf,doc,docx,xls,xlsx,ppt,pptx,epub,md", and adding "md" again stores the same
        // string.
        List<String> exts = new ArrayList<>();
        loadDocumentExts(exts);
        if (!exts.contains(ext.toLowerCase(Locale.ROOT))) {
            exts.add(ext.toLowerCase(Locale.ROOT));
        }
        prefs.edit().putString(KEY_DOCUMENT_EXTS, TextUtils.join(",", exts)).apply();
    }

    public void removeDocumentExt(String ext) {
        List<String> exts = new ArrayList<>();
        loadDocumentExts(exts);
        // List.remove(Object) drops only the first entry equal to ext as given; when none matches,
        // the list is stored back unchanged.
        exts.remove(ext);
        prefs.edit().putString(KEY_DOCUMENT_EXTS, TextUtils.join(",", exts)).apply();
    }

    public void clearDocumentExts() {
        // Stores an empty string rather than removing the key, so loadDocumentExts reads ""
        // instead of the defaults and adds nothing.
        prefs.edit().putString(KEY_DOCUMENT_EXTS, "").apply();
    }

    /** The update server's address that the app asks for the latest version; empty when none. */
    public String getUpdateUrl() {
        return prefs.getString("update_url", "");
    }

    public void setLastUpdateCheckTime(long time) {
        prefs.edit().putLong("last_update_check", time).apply();
    }

    /** The folder downloads are saved to. */
    public String getDownloadDir() {
        // The default is built on each read from the external storage root plus "/Download"; a
        // stored value replaces it.
        return prefs.getString("download_dir", StoragePaths.getInternalPath() + "/Download");
    }

    /** The explorer's one-time tip is still to be shown. */
    public boolean isActivityTipEnabled() {
        // The key stores "shown", so the result is inverted: it stays true until
        // markActivityTipShown has run.
        return !prefs.getBoolean("activity_tip_shown", false);
    }

    public void markActivityTipShown() {
        putBoolean("activity_tip_shown", true);
    }

    public DateFormat getDateFormat() {
        // A new formatter is made on each call for the device's default locale, with a medium date
        // and a short time.
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
    }

    /** The folders opened as windows when the explorer starts, each ending with "/". */
    public List getWindowPaths() {
        String paths = prefs.getString("window_paths", "");
        // An empty stored string gives an empty list rather than one empty path. Either way the
        // caller gets a new list it can change.
        return paths.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(paths.split("\n")));
    }

    public void setWindowPaths(List paths) {
        StringBuilder joined = new StringBuilder();
        for (Object path : paths) {
            // The newline goes only between entries. For example, ["/a/", "/b/"] is stored as
            // "/a/\n/b/", which getWindowPaths splits back into the same two; an empty list stores
            // "".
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
        // The default of 0 puts every file's time after it, so before the first clear the log
        // shows everything.
        return prefs.getLong("log_cleared_time", 0);
    }

    public void clearLogs() {
        // Stores the current time, so files that appeared before this call drop out of the log.
        prefs.edit().putLong("log_cleared_time", System.currentTimeMillis()).apply();
    }

    // File transfer.

    public boolean isTransferStarted() {
        return prefs.getBoolean("transfer_started", false);
    }

    public void setTransferStarted(boolean started) {
        putBoolean("transfer_started", started);
    }

    /** When the files of a transfer category (1-5) were last looked at; -1 when never. */
    public long getLastTransferTime(int type) {
        // One key per category. For example, type 3 reads "transfer_time_3".
        return prefs.getLong("transfer_time_" + type, -1);
    }

    public void setLastTransferTime(int type, long time) {
        prefs.edit().putLong("transfer_time_" + type, time).apply();
    }

    /** Whether receiving asks for the folder first. */
    public boolean shouldPromptReceivePath() {
        return prefs.getBoolean("transfer_prompt_path", true);
    }

    public void setPromptReceivePath(boolean prompt) {
        putBoolean("transfer_prompt_path", prompt);
    }

    /** The name this device shows to the peer. */
    public String getTransferAccountName() {
        // While no name is stored, the device's Build.MODEL string is shown.
        return prefs.getString("transfer_account", Build.MODEL);
    }

    public void setTransferAccountName(String name) {
        prefs.edit().putString("transfer_account", name).apply();
    }

    /** Writes the account name to disk now. */
    public void commitTransferAccount() {
        // commit() writes synchronously on the calling thread, unlike the apply() calls elsewhere
        // in this class.
        prefs.edit().commit();
    }

    public String getApSsidPrefix() {
        // The default is null, unlike the other strings here, so callers get null until a prefix
        // is stored.
        return prefs.getString("transfer_ssid_prefix", null);
    }

    public void setApSsidPrefix(String prefix) {
        prefs.edit().putString("transfer_ssid_prefix", prefix).apply();
    }

    /** The folder received files go to. */
    public String getTransferStoragePath() {
        return prefs.getString("transfer_path", StoragePaths.getInternalPath() + "/FileTransfer");
    }

    public void setTransferStoragePath(String path) {
        prefs.edit().putString("transfer_path", path).apply();
    }

    /** Receive over the current network (true) or over a hotspot of this device. */
    public boolean isTransferViaLan() {
        return prefs.getBoolean("transfer_via_lan", true);
    }

    public void setTransferViaLan(boolean lan) {
        putBoolean("transfer_via_lan", lan);
    }

    /** Where the sender looks for receivers; empty means the broadcast address of the Wi-Fi. */
    public String getTransferHost() {
        return prefs.getString("transfer_host", "");
    }

    /** The port receivers answer and take files on. */
    public int getTransferPort() {
        // Reads 7788 until some other value is stored under "transfer_port"; this class has no
        // setter for it.
        return prefs.getInt("transfer_port", 7788);
    }

    /** Whether the explorer still has its one-time auto-backup banner to show. */
    public boolean isAutoBackupBannerEnabled() {
        // True by default, so the banner shows until it is turned off;
        // AppSettings2.setShowLocalAutoBackupGuide writes this same key.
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
        // 0 means auto backup has not run yet.
        return prefs.getLong("last_backup_time", 0);
    }

    public void setLastBackupTime(long time) {
        prefs.edit().putLong("last_backup_time", time).apply();
    }

    /** Whether a gesture drawn on the explorer's pad opens its path. */
    public boolean isGestureEnabled() {
        return prefs.getBoolean("gesture_enabled", false);
    }

    public void setGestureEnabled(boolean enabled) {
        putBoolean("gesture_enabled", enabled);
    }
}
