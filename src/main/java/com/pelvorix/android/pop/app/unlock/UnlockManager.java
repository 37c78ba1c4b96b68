/*
 * Turns unlock buttons into click listeners that can play a rewarded ad. On reward, the feature's
 * LockThemeItem is marked unlocked and the registered UnlockListeners are notified. A Builder
 * collects the context, key, trace, action, pre-click listener and ad flag. build copies them out,
 * so changing the builder afterwards does not affect a listener already built.
 */
package com.pelvorix.android.pop.app.unlock;

import android.content.Context;
import android.view.View;

import com.pelvorix.ads.RewardedAd;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.statistics.TraceRoute;

import app.common.LockThemeItem;
import app.common.LockThemeManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unlocks features: a locked feature's button plays a rewarded ad, and once it was watched the
 * feature is unlocked for good and the listeners hear of it.
 */
public class UnlockManager {

    public interface UnlockListener {
        void onUnlocked(String key);
    }

    /** What an unlock button does; T is the kind of handler build gives (a click listener). */
    public static class Builder<T> {
        private Context context;
        private String key;
        private TraceRoute trace;
        private String action;
        private View.OnClickListener listener;
        private boolean showAd;

        public Builder<T> setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder<T> setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder<T> setTrace(TraceRoute trace) {
            this.trace = trace;
            return this;
        }

        public Builder<T> setAction(String action) {
            this.action = action;
            return this;
        }

        /** Runs first on each tap. */
        public Builder<T> setListener(View.OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder<T> setShowAd(boolean showAd) {
            this.showAd = showAd;
            return this;
        }
    }

    private static final UnlockManager instance = new UnlockManager();
    /**
     * Copy-on-write lets listeners be added or removed, even from inside onUnlocked, while unlock
     * is iterating.
     */
    private final List<UnlockListener> listeners = new CopyOnWriteArrayList<>();

    public static UnlockManager getInstance() {
        return instance;
    }

    public void addListener(UnlockListener listener) {
        listeners.add(listener);
    }

    public void removeListener(UnlockListener listener) {
        listeners.remove(listener);
    }

    /** A click listener that runs the builder's listener, then plays the ad and unlocks the key. */
    public View.OnClickListener build(Builder builder) {
        final Context context = builder.context;
        final String key = builder.key;
        // String.valueOf turns a missing trace into the text "null" instead of throwing.
        final String route = String.valueOf(builder.trace);
        final String action = builder.action;
        final View.OnClickListener listener = builder.listener;
        final boolean showAd = builder.showAd;
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // The builder's listener runs on every tap, even when no ad follows. Without
                // showAd or a ready ad, the tap ends here and nothing is unlocked.
                if (!showAd || !RewardedAd.isReady()) {
                    return;
                }
                // The event value joins action and route with a space; for example, action "theme"
                // with no trace gives "theme null".
                StatisticsManager.getInstance().onEvent("unlock_ad_show", action + " " + route);
                RewardedAd.show(context, new RewardedAd.Listener() {
                    @Override
                    public void onRewarded() {
                        // Unlocking happens only through onRewarded, never merely because the ad
                        // was shown.
                        unlock(key);
                    }
                });
            }
        };
    }

    /** Unlocks the key's feature and tells the listeners; nothing when it is unknown or unlocked. */
    public void unlock(String key) {
        LockThemeItem item = LockThemeManager.getInstance().getItem(key);
        // Skipping an item that is already unlocked keeps listeners from hearing the same key
        // twice.
        if (item == null || item.isUnlocked()) {
            return;
        }
        // The item is marked before notifying, so a listener that checks it sees it already
        // unlocked.
        item.setUnlocked();
        for (UnlockListener listener : listeners) {
            listener.onUnlocked(key);
        }
    }
}
