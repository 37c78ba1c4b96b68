/*
 * Keeps the process-wide Application instance that the settings classes and screens reach through
 * getInstance, and starts the storage-dependent services once the storage permissions are held.
 * That happens at launch when access was already granted, or later when a caller invokes
 * initAfterPermissions after the grant. The storageReady flag limits that start to once per
 * process.
 */
package com.pelvorix.android.pop;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.pelvorix.android.pop.app.messagebox.MessageBoxManager;
import com.pelvorix.android.pop.app.analysis.daily.DailyReportManager;
import com.pelvorix.android.scanner.job.ESMediaContentJob;
import com.pelvorix.android.scanner.job.ESMediaStoreContentJob;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.permission.runtime.PermissionChecker;

public class FexApplication extends Application {

    private static FexApplication instance;
    private boolean storageReady;
    /** The device can watch its storage for new files (FileObserver). */
    public boolean realtimeSupported = true;

    public static FexApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, so code run from initAfterPermissions can already reach
        // getInstance; before this line getInstance returns null.
        instance = this;
        if (PermissionChecker.hasPermissions(this)) {
            initAfterPermissions();
        }
    }

    /** Starts what needs the storage permissions; runs once. */
    public void initAfterPermissions() {
        // Later calls stop here, so the jobs are scheduled and the event is logged only once.
        if (storageReady) {
            return;
        }
        storageReady = true;
        StatisticsManager.getInstance().onEvent("storage_ready");
        MessageBoxManager.getInstance().refresh();
        // Watching for new files and the daily report of them need the storage.
        ESMediaContentJob.schedule(this);
        ESMediaStoreContentJob.schedule(this, false);
        DailyReportManager.getInstance().init(this);
    }

    /** Whether an app store is installed to show this app's store page. */
    public boolean isMarketAvailable() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
        // resolveActivity returns null when no installed activity can handle the store-page
        // intent.
        return intent.resolveActivity(getPackageManager()) != null;
    }

    public ThemeManager getThemeManager() {
        return ThemeManager.getInstance();
    }

    public static void handleCallBack(int index) {
        // The index is logged as a string parameter of the "app_callback" event.
        StatisticsManager.getInstance().onEvent("app_callback", String.valueOf(index));
    }
}
