/*
 * Opens the premium and unlock pages and sends premium page events to StatisticsManager.
 */
package app.common;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.premium.newui.NewPremiumActivity;
import com.pelvorix.android.pop.app.unlock.UnlockActivity;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.statistics.TraceRoute;

public class PremiumHelper {

    public static void startPremium(Context context, int source, TraceRoute traceRoute) {
        // The empty string is passed unchanged to NewPremiumActivity.start.
        NewPremiumActivity.start(context, source, "", traceRoute);
    }

    /** Reports the SKUs a page offers. */
    public static void traceSkus(TraceRoute traceRoute, String from, String... skuIds) {
        // The event text is the trace route's string, a space, then the ids joined by commas, for
        // example "route a,b".
        StatisticsManager.getInstance().onEvent("premium_skus", traceRoute + " " + TextUtils.join(",", skuIds));
    }

    /** Reports that a premium page offering the product was shown. */
    public static void reportPremiumPage(TraceRoute traceRoute, String from, String productId) {
        StatisticsManager.getInstance().onEvent("premium_page", traceRoute + " " + productId);
    }

    /** Opens the ad-unlock page with every lockable feature. */
    public static void showUnlockDialog() {
        Context context = FexApplication.getInstance();
        // NEW_TASK is needed to start an activity from the application context.
        context.startActivity(new Intent(context, UnlockActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
