/*
 * Shows the premium screen and rebuilds its content whenever premium status changes. onCreate
 * registers the activity as a PremiumFeatureManager listener and, through runWhenReady, calls
 * showPage. showPage clears the container and adds a NoPremiumPageView for a non-premium user.
 * Otherwise it adds PremiumPayFragment while upgrade is set, else PremiumFragment. startUpgrade
 * sets upgrade and redraws, and a premium change clears it and redraws. Purchases use the shared
 * traceRoute and take their request code from the source saved in AppSettings.
 */
package com.pelvorix.android.pop.app.premium.newui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import app.common.BaseActivity;
import app.common.PremiumFeatureManager;
import app.common.PremiumHelper;
import app.common.PremiumListener;
import app.common.PremiumStatus;
import app.common.PurchaseRequest;
import app.common.RetainDialog;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.app.premium.PremiumInfo;
import com.pelvorix.android.pop.app.premium.PremiumStore;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.statistics.TraceRoute;

import java.util.List;

/**
 * The premium page: the purchase page for a user who is not premium, else the features the user
 * has, or the plus pay page once a subscriber asks to upgrade. Leaving the purchase page offers
 * a last SKU once.
 */
public class NewPremiumActivity extends BaseActivity implements PremiumListener {

    private TraceRoute traceRoute;
    private ViewGroup container;
    private NoPremiumPageView noPremiumPage;
    private boolean upgrade;
    private boolean retainOffered;

    public static void start(Context context, int source, String from, TraceRoute traceRoute) {
        // The source is kept in AppSettings rather than in the intent, and purchase reads it back
        // as the request code. A later start call therefore replaces it for a page that is already
        // open.
        AppSettings.getInstance().setPremiumSource(source);
        Intent intent = new Intent(context, NewPremiumActivity.class);
        intent.putExtra("trace_route", traceRoute);
        // Starting an activity from a non-Activity context, such as a service or the application,
        // requires a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_premium);
        setTitle(R.string.premium_entry);
        container = findViewById(R.id.premium_container);
        traceRoute = (TraceRoute) getIntent().getSerializableExtra("trace_route");
        // When the intent carries no route, a new one named "notification" is created, so
        // traceRoute is never null after this point.
        if (traceRoute == null) {
            traceRoute = TraceRoute.create("notification");
        }
        // The listener is added before the first page is built and removed in onDestroy, so every
        // onPremiumChanged in between rebuilds the page.
        PremiumFeatureManager.getInstance().addListener(this);
        PremiumFeatureManager.getInstance().runWhenReady(new Runnable() {
            @Override
            public void run() {
                showPage();
            }
        });
    }

    private void showPage() {
        FragmentManager fragments = getSupportFragmentManager();
        Fragment current = fragments.findFragmentById(R.id.premium_container);
        // Removes the old fragment and views synchronously so the new page never stacks on the old
        // one. commitNowAllowingStateLoss also lets this run after the activity's state is saved.
        if (current != null) {
            fragments.beginTransaction().remove(current).commitNowAllowingStateLoss();
        }
        container.removeAllViews();
        // Reset on every rebuild, so back handling and the banner lifecycle act only on a purchase
        // page that is actually shown.
        noPremiumPage = null;
        if (!PremiumFeatureManager.getInstance().isPremium()) {
            noPremiumPage = new NoPremiumPageView(this, false, this);
            container.addView(noPremiumPage);
            // The SKU ids of each newly built purchase page are recorded on the trace route.
            setSkuIds(noPremiumPage.skuIds);
            noPremiumPage.startBannerAnimation();
        } else {
            fragments.beginTransaction().add(R.id.premium_container,
                    upgrade ? new PremiumPayFragment() : new PremiumFragment()).commitNowAllowingStateLoss();
        }
        // Reports "buy", "upgrade" or "features" according to the page just built.
        reportPageEvent(noPremiumPage != null ? "buy" : upgrade ? "upgrade" : "features");
    }

    public void purchase(PremiumInfo.PremiumSku sku, boolean plus) {
        // A product id that isInAppSku accepts is bought as "inapp", and any other as "subs".
        PremiumFeatureManager.getInstance().purchase(PurchaseRequest.builder()
                .withActivity(this)
                .withProductId(sku.productId)
                .withType(PremiumFeatureManager.isInAppSku(sku.productId) ? "inapp" : "subs")
                .withRequestCode(AppSettings.getInstance().getPremiumSource())
                .withTraceRoute(traceRoute)
                .build());
        // plus only chooses between the "pay_plus" and "pay" events; it never changes the purchase
        // request.
        reportPageEvent(plus ? "pay_plus" : "pay");
    }

    public void setSkuIds(List<String> skuIds) {
        PremiumHelper.traceSkus(traceRoute, null, skuIds.toArray(new String[0]));
    }

    public void startUpgrade() {
        upgrade = true;
        showPage();
    }

    public static void reportPageEvent(String event) {
        StatisticsManager.getInstance().onEvent("premium_page_event", event);
    }

    @Override
    public void onPremiumChanged(boolean isPremium, boolean change) {
        // Any premium change drops a pending upgrade, so a premium user is rebuilt onto
        // PremiumFragment afterwards.
        upgrade = false;
        showPage();
    }

    @Override
    public void onBackPressed() {
        PremiumStatus status = PremiumStore.getInstance().getStatus();
        // Back leaves at once unless all of these hold: the purchase page is showing, no retain
        // offer was made yet, and the store's status is a PremiumInfo with at least one normal
        // SKU. When they hold, the first normal SKU is offered.
        if (noPremiumPage == null || retainOffered || !(status instanceof PremiumInfo)
                || ((PremiumInfo) status).normalSkus.isEmpty()) {
            super.onBackPressed();
            return;
        }
        // Set before the dialog shows, so any later back press leaves normally and the offer
        // appears at most once per activity.
        retainOffered = true;
        RetainDialog dialog = new RetainDialog(this);
        dialog.setActivity(this);
        dialog.setProductInfo(((PremiumInfo) status).normalSkus.get(0));
        dialog.setBackListener(new RetainDialog.BackListener() {
            @Override
            public void onBack() {
                // Backing out of the retain dialog closes the whole page.
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner animates only while the activity is resumed; onPause stops it again.
        if (noPremiumPage != null) {
            noPremiumPage.startBannerAnimation();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (noPremiumPage != null) {
            noPremiumPage.stopBannerAnimation();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super keeps the manager from calling showPage on a destroyed
        // activity.
        PremiumFeatureManager.getInstance().removeListener(this);
        super.onDestroy();
    }
}
