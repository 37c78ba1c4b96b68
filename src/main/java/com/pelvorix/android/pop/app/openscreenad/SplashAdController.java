package com.pelvorix.android.pop.app.openscreenad;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.pelvorix.android.statistics.StatisticsManager;

/**
 * Finds the open-screen ad to show on the splash and answers with exactly one callback.
 */
public abstract class SplashAdController {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean destroyed;

    public abstract void onAdFailed();

    public abstract void onAdLoaded(AdConfig.AdItem item);

    /** No ad loader is registered yet, so no ad is ever ready. */
    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    onAdFailed();
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }

    public void onAdClick(Context context, String actionUrl, String channel, String id) {
        StatisticsManager.getInstance().onEvent("open_screen_ad_click", channel + ":" + id);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(actionUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
