/*
 * Sends premium splash events through StatisticsManager, always under "premium_splash" with a
 * fixed value. The methods are stateless and can be called in any order.
 */
package com.pelvorix.android.pop.app.premium;

import com.pelvorix.android.statistics.StatisticsManager;

/**
 * Events of the premium splash.
 */
public class PremiumSplashStats {

    public static void reportActiveCms() {
        StatisticsManager.getInstance().onEvent("premium_splash", "active_cms");
    }

    public static void reportNormal() {
        StatisticsManager.getInstance().onEvent("premium_splash", "normal");
    }

    public static void reportShow() {
        StatisticsManager.getInstance().onEvent("premium_splash", "show");
    }
}
