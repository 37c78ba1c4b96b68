/*
 * Drives the premium purchase flows under Robolectric: the page opened from the explorer menu, the
 * retain dialog on leaving, the IAP notification, the splash offer, the pages for each owned tier
 * and the parsing of the SKU config. Purchases go through the StoreClient and
 * PremiumFeatureManager singletons, whose state outlives a test, so every test starts from a store
 * refusing payment and a user owning nothing. Helpers open the page the way a user would and read
 * texts by view id from an activity or a dialog.
 */
package com.pelvorix.android.pop.app.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.common.IapNotifier;
import app.common.PremiumDialog;
import app.common.PremiumFeatureManager;
import app.common.RetainDialog;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.billing.StoreClient;
import com.pelvorix.android.pop.app.openscreenad.PremiumSplashActivity;
import com.pelvorix.android.pop.app.premium.newui.NewPremiumActivity;
import com.pelvorix.android.pop.app.premium.newui.NoPremiumPageView;
import com.pelvorix.android.pop.app.premium.newui.PremiumFragment;
import com.pelvorix.android.pop.app.premium.newui.PremiumPayFragment;
import com.pelvorix.android.pop.app.premium.newui.PremiumSkusView;
import com.pelvorix.android.pop.view.FileExplorerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs after every test, failing ones included, because the singletons keep their state
     * between tests. eachPremiumStateGetsItsPage turns payment on and buys two tiers, so without
     * this reset a later test would open an owned-tier page instead of the purchase page.
     */
    @After
    public void tearDown() {
        // Back to a store that takes no payment and a user who owns nothing.
        StoreClient.getInstance().setAcceptsPayment(false);
        PremiumFeatureManager.getInstance().restorePurchases(false, null);
    }

    /**
     * Goes through the explorer's menu entry, so the entry's target is checked as well. The
     * captured intent is then handed to the new activity, so any extras the explorer set reach it.
     */
    private NewPremiumActivity openFromExplorer() {
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        assertTrue(shadowOf(explorer).clickMenuItem(R.string.premium_entry));
        Intent intent = shadowOf(explorer).getNextStartedActivity();
        assertEquals(NewPremiumActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(NewPremiumActivity.class, intent).setup().get();
    }

    /**
     * Only a Dialog or an Activity may be passed. Any other holder fails the cast, and so does an
     * id whose view is not a TextView.
     */
    private static String text(Object holder, int id) {
        View view = holder instanceof Dialog ? ((Dialog) holder).findViewById(id) : ((Activity) holder).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /**
     * The fragment now in the premium container; the owned-tier test uses it to tell the premium
     * page from the pay page.
     */
    private static Fragment page(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.premium_container);
    }

    @Test
    public void purchasePageForNonPremiumUserPaysUnpaidAndRestoreOffersDialog() {
        NewPremiumActivity activity = openFromExplorer();
        ViewGroup container = activity.findViewById(R.id.premium_container);
        assertTrue(container.getChildAt(0) instanceof NoPremiumPageView);
        PremiumSkusView skus = activity.findViewById(R.id.premium_skus);
        assertEquals(3, skus.getChildCount());
        // Before any tap, the pay button carries the monthly price and the promotion line shows
        // the free-try text.
        assertEquals("$2.99/month", text(activity, R.id.action_pay));
        assertEquals(activity.getString(R.string.free_try), text(activity, R.id.tv_promotion_tips));

        // Tapping the second SKU row relabels the pay button with its yearly price.
        skus.getChildAt(1).performClick();
        assertEquals("$19.99/year", text(activity, R.id.action_pay));
        // The store refuses payment, so paying ends in the unpaid toast, the user stays
        // non-premium and the container keeps the no-premium page.
        activity.findViewById(R.id.action_pay).performClick();
        assertEquals(activity.getString(R.string.premium_purchase_unpaid), ShadowToast.getTextOfLatestToast());
        assertFalse(PremiumFeatureManager.getInstance().isPremium());
        assertTrue(container.getChildAt(0) instanceof NoPremiumPageView);

        // Restore finds nothing owned. It toasts, then offers a PremiumDialog that shows the
        // yearly price on its pay button and in its auto-renew tip.
        activity.findViewById(R.id.tv_restore).performClick();
        assertEquals(activity.getString(R.string.premium_restore_none), ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PremiumDialog && dialog.isShowing());
        assertEquals("$19.99/year", text(dialog, R.id.tv_pay));
        assertEquals(activity.getString(R.string.auto_renewing_with_price_y, "$19.99"), text(dialog, R.id.tv_tips));
        // Paying from the dialog is refused too. The more-features link then dismisses the dialog
        // and starts another NewPremiumActivity.
        dialog.findViewById(R.id.tv_pay).performClick();
        assertFalse(PremiumFeatureManager.getInstance().isPremium());
        dialog.findViewById(R.id.tv_more_features).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(NewPremiumActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingThePurchasePageOffersTheRetainDialogOnce() {
        NewPremiumActivity activity = openFromExplorer();
        // The first back press does not finish the page; it opens the RetainDialog with the
        // monthly renewal tip. Paying there is refused as on the page, and only closing the dialog
        // finishes the activity.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RetainDialog && dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.auto_renewing_with_price_m, "$2.99"), text(dialog, R.id.tv_tips));
        dialog.findViewById(R.id.action_pay).performClick();
        assertEquals(activity.getString(R.string.premium_purchase_unpaid), ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.close).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void iapNotificationOpensThePremiumPage() {
        // Reads the posted notification back through the shadow NotificationManager and builds the
        // page from the intent saved in its PendingIntent. This shows that the tap lands a
        // non-premium user on the purchase page.
        IapNotifier.showNotification(app, R.string.iap_notification_title, R.string.iap_notification_content);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.iap_notification_title), shadowOf(notification).getContentTitle());
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        NewPremiumActivity activity = Robolectric.buildActivity(NewPremiumActivity.class, intent).setup().get();
        assertTrue(((ViewGroup) activity.findViewById(R.id.premium_container)).getChildAt(0) instanceof NoPremiumPageView);
    }

    @Test
    public void premiumSplashOffersTwoSkusAndBuyEndsUnpaid() {
        // A monthly SKU plus a second SKU with no period, which the splash labels as a one-time
        // purchase.
        PremiumSplashInfoData info = new PremiumSplashInfoData();
        info.firstSku = new PremiumSplashInfoData.PremiumSplashSku();
        info.firstSku.pSkuId = "es_premiun_global1m_1211";
        info.firstSku.pUnitPrice = "$5.99";
        info.firstSku.pPeriod = "m";
        info.secondSku = new PremiumSplashInfoData.PremiumSplashSku();
        info.secondSku.pSkuId = "premium_onetime";
        info.secondSku.pUnitPrice = "$39.99";
        Intent intent = new Intent(app, PremiumSplashActivity.class).putExtra("info", info);
        PremiumSplashActivity splash = Robolectric.buildActivity(PremiumSplashActivity.class, intent).setup().get();
        // Runs the main-looper work the activity posted during setup before any SKU view is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, splash.findViewById(R.id.sku_item2).getVisibility());
        assertEquals("$5.99", text(splash, R.id.price_tv1));
        assertEquals(splash.getString(R.string.monthly), text(splash, R.id.period_tv1));
        assertEquals(splash.getString(R.string.one_time_purchase), text(splash, R.id.period_tv2));
        assertEquals(splash.getString(R.string.premium_free_begin_now), text(splash, R.id.buy_btn));
        // With the first SKU selected the buy button reads the free-start label; choosing the
        // second switches it to the plain pay label.
        splash.findViewById(R.id.sku_item2).performClick();
        assertEquals(splash.getString(R.string.premium_pay), text(splash, R.id.buy_btn));

        splash.findViewById(R.id.buy_btn).performClick();
        assertEquals(splash.getString(R.string.premium_purchase_unpaid), ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());
        splash.findViewById(R.id.enter_home).performClick();
        assertTrue(splash.isFinishing());

        // An info object with no SKUs is never shown: the splash finishes straight after setup.
        PremiumSplashActivity invalid = Robolectric.buildActivity(PremiumSplashActivity.class,
                new Intent(app, PremiumSplashActivity.class).putExtra("info", new PremiumSplashInfoData())).setup().get();
        assertTrue(invalid.isFinishing());
    }

    @Test
    public void eachPremiumStateGetsItsPage() {
        NewPremiumActivity activity = openFromExplorer();
        // From here the store accepts payment, so one pay click makes the user premium and swaps
        // in PremiumFragment, with the premium title and a visible bottom layout.
        StoreClient.getInstance().setAcceptsPayment(true);
        activity.findViewById(R.id.action_pay).performClick();
        assertTrue(PremiumFeatureManager.getInstance().isPremium());
        assertTrue(page(activity) instanceof PremiumFragment);
        assertEquals(activity.getString(R.string.premium_title), text(activity, R.id.title_tv));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_layout).getVisibility());

        // Upgrading opens PremiumPayFragment. Buying its second SKU makes the user plus, and the
        // page returns to PremiumFragment with the plus title and the bottom layout gone.
        activity.findViewById(R.id.upgrade_bt).performClick();
        assertTrue(page(activity) instanceof PremiumPayFragment);
        ((PremiumSkusView) activity.findViewById(R.id.skus_view)).getChildAt(1).performClick();
        activity.findViewById(R.id.pay_btn).performClick();
        assertTrue(PremiumFeatureManager.getInstance().isPlus());
        assertTrue(page(activity) instanceof PremiumFragment);
        assertEquals(activity.getString(R.string.premium_plus_title), text(activity, R.id.title_tv));
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_layout).getVisibility());

        // A premium user is offered no upsell dialog and no retain offer.
        PremiumDialog dialog = new PremiumDialog(activity, null, 1);
        dialog.show();
        assertFalse(dialog.isShowing());
        // Unlike leavingThePurchasePageOffersTheRetainDialogOnce, the first back press finishes
        // the activity at once.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void skusAreParsedFromTheConfig() throws Exception {
        PremiumInfo info = new PremiumInfo();
        // Four normal SKUs are given; the one without a price is dropped, which leaves three in
        // input order. Period "1" renders as "/month", "12" as "/year", and no period gives the
        // bare price. plus_skus and normal_free_try are absent, so the plus list is empty and
        // normal free try is false.
        info.parseJson(new JSONObject("{\"plus_free_try\": true, \"normal_skus\": [{\"sku_id\": \"a_monthly\","
                + " \"price\": \"$1\", \"period\": \"1\"}, {\"sku_id\": \"no_price\"}, {\"sku_id\": \"b_yearly\","
                + " \"price\": \"$9\", \"period\": \"12\"}, {\"sku_id\": \"c_onetime_autobackup\", \"price\": \"$20\"}]}"));
        assertEquals(3, info.normalSkus.size());
        assertTrue(info.plusSkus.isEmpty() && info.plusFreeTry && !info.normalFreeTry);
        assertEquals("$1/month", info.normalSkus.get(0).getDisplayPrice());
        assertEquals("$9/year", info.normalSkus.get(1).getDisplayPrice());
        assertEquals("$20", info.normalSkus.get(2).getDisplayPrice());
        assertFalse(PremiumFeatureManager.isInAppSku("b_yearly"));
        assertTrue(PremiumFeatureManager.isInAppSku("c_onetime_autobackup"));
        // buildPriceSpan gives null for "free"; for any other text it gives a span whose text is
        // the price unchanged.
        assertNull(PremiumSplashActivity.buildPriceSpan("free", 28, true));
        assertEquals("US$4.99", PremiumSplashActivity.buildPriceSpan("US$4.99", 28, true).toString());
    }
}
