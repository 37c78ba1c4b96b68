/*
 * Decides whether an open-screen ad shows when the splash opens, and which ad. load arms a timeout
 * and waits for the premium state, then picks an ad from the config. Mode-1 ads first need an
 * image from the ad network. Every path, the timeout included, ends in answer, which runs on the
 * UI thread and lets only the first result through, so the subclass hears exactly once. destroy
 * marks the controller answered so nothing arrives after it. The launch count at each shown ad is
 * stored to space the ads out.
 */
package com.pelvorix.android.pop.app.openscreenad;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.common.PremiumFeatureManager;
import app.common.ConfigTypes;

import com.pelvorix.android.ads.AdNetwork;
import com.pelvorix.android.pop.AppSettings2;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.messagebox.MessageBoxManager;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.util.DeviceChecks;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Finds the open-screen ad to show on the splash and answers with exactly one callback: the ad
 * from OpenScreenAdLoader's config, or a failure for a premium user, for no ad that may show now,
 * or when nothing answered in time.
 */
public abstract class SplashAdController {

    private static final long TIMEOUT = 3000;
    private static final long HOUR = 3600 * 1000L;
    /**
     * Holds only the timeout on the main looper, so removing all of its callbacks cancels it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SharedPreferences prefs =
            FexApplication.getInstance().getSharedPreferences("open_screen_ad", Context.MODE_PRIVATE);
    /**
     * Guards the single callback; set by the first answer or by destroy.
     */
    private boolean answered;

    public abstract void onAdFailed();

    public abstract void onAdLoaded(AdConfig.AdItem item);

    public void load() {
        // Armed before any other work, so a slow premium check or ad network still ends the wait
        // after TIMEOUT.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                answer(null);
            }
        }, TIMEOUT);
        PremiumFeatureManager.getInstance().runWhenReady(new Runnable() {
            @Override
            public void run() {
                if (PremiumFeatureManager.getInstance().isPremium()) {
                    answer(null);
                    return;
                }
                AdConfig config = (AdConfig) MessageBoxManager.getInstance().getLoader(ConfigTypes.OPEN_SCREEN_AD).getStatus();
                final AdConfig.AdItem item = pickAd(config, System.currentTimeMillis(), getInstallTime(),
                        AppSettings2.getInstance().getLaunchCount(), prefs.getLong("shown_launch", -1));
                // A null item or a non-mode-1 ad is answered as it is; null gives onAdFailed.
                if (item == null || !item.isAdModeOne()) {
                    answer(item);
                    return;
                }
                // Mode 1 ads are filled by the ad network.
                AdNetwork.requestSplashAd(item.channel, new AdNetwork.Callback() {
                    @Override
                    public void onResult(String imageUrl) {
                        // sourceUrl is set even when the image is null, and a null image turns the
                        // answer into a failure.
                        item.sourceUrl = imageUrl;
                        answer(imageUrl == null ? null : item);
                    }
                });
            }
        });
    }

    /**
     * The first open ad inside its dates, or null: none while the user is new (protect_time hours
     * after install) or before interval_count launches have passed since the last ad.
     */
    static AdConfig.AdItem pickAd(AdConfig config, long now, long installTime, long launchCount, long shownLaunch) {
        // For example, with protectTime 24, intervalCount 3 and the last ad at launch 5, launch 7
        // gives null (7-5=2<3) and launch 8 may show an ad. A shownLaunch of -1 means no ad has
        // been shown yet and skips the launch test.
        if (config == null || config.ads == null || now - installTime < config.protectTime * HOUR
                || (shownLaunch >= 0 && launchCount - shownLaunch < config.intervalCount)) {
            return null;
        }
        // The first open ad in the config's order whose dates hold wins.
        for (AdConfig.AdItem item : config.ads) {
            if (item.adOpen && isInDates(item, now)) {
                return item;
            }
        }
        return null;
    }

    /** Dates are yyyy-MM-dd, both days included; an empty date leaves that side open. */
    private static boolean isInDates(AdConfig.AdItem item, long now) {
        // A new formatter on each call, since SimpleDateFormat isn't thread-safe. Non-lenient, so
        // an impossible day or month fails to parse instead of rolling over.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setLenient(false);
        try {
            return (TextUtils.isEmpty(item.startDate) || format.parse(item.startDate).getTime() <= now)
                    && (TextUtils.isEmpty(item.endDate) || now < format.parse(item.endDate).getTime() + 24 * HOUR);
        } catch (ParseException e) {
            return false;
        }
    }

    private static long getInstallTime() {
        Context context = FexApplication.getInstance();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            // With the package not found, the install time counts as now, so the protect window
            // holds ads back.
            return System.currentTimeMillis();
        }
    }

    private void answer(final AdConfig.AdItem item) {
        DeviceChecks.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (answered) {
                    return;
                }
                answered = true;
                // Cancels the pending timeout once a result is in.
                handler.removeCallbacksAndMessages(null);
                if (item == null) {
                    onAdFailed();
                } else {
                    // Records this launch so pickAd counts the interval from it; a failure leaves
                    // the earlier record in place.
                    prefs.edit().putLong("shown_launch", AppSettings2.getInstance().getLaunchCount()).apply();
                    onAdLoaded(item);
                }
            }
        });
    }

    public void destroy() {
        answered = true;
        handler.removeCallbacksAndMessages(null);
    }

    public void onAdClick(Context context, String actionUrl, String channel, String id) {
        // The click is logged before the link check, so a click on an ad without a link still
        // counts.
        StatisticsManager.getInstance().onEvent("open_screen_ad_click", channel + ":" + id);
        if (TextUtils.isEmpty(actionUrl)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(actionUrl));
        // NEW_TASK is needed because the context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
