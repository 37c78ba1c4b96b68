/*
 * Shows a premium upsell screen built from a PremiumSplashInfoData passed in the intent: a looping
 * carousel of feature banners, an optional section of one or two SKU cards, a promotion text and a
 * buy button. The activity closes at once if the info is missing or invalid. Focusing a SKU card
 * calls bindSku, which sets selectedSku and rewrites the tips and button text. The buy click then
 * purchases selectedSku once the feature manager is ready. The activity listens to
 * PremiumFeatureManager from onCreate to onDestroy and closes on a successful state change, and
 * the carousel auto-scrolls only between onResume and onPause.
 */
package com.pelvorix.android.pop.app.openscreenad;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.PagerAdapter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.app.premium.PremiumSplashInfoData;
import com.pelvorix.android.pop.app.premium.PremiumSplashStats;
import com.pelvorix.android.pop.app.premium.newui.PremiumBannerView;
import com.pelvorix.android.pop.esclasses.BaseActivity;
import com.pelvorix.android.pop.utils.DpUtil;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.statistics.TraceRoute;
import com.pelvorix.android.ui.view.ShimmerView;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.widget.CircleIndicatorView;
import com.pelvorix.android.widget.InfinitePagerAdapter;
import com.pelvorix.android.widget.InfiniteViewPager;
import com.file.es.explorer.cleaner.manager.R;

import app.common.FlagImageSpan;
import app.common.PremiumFeatureManager;
import app.common.PremiumHelper;
import app.common.PurchaseRequest;
import app.common.StateChangeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PremiumSplashActivity extends BaseActivity implements View.OnClickListener,
        StateChangeListener {
    private InfiniteViewPager pager;
    private TextView promotionTipsTv;
    /**
     * True when the SKU cards are shown. It is set once in initViews and read by trackEvent for
     * page_type and by the banner pages for their title margin.
     */
    private boolean hasSkuSection = false;
    private PremiumSplashInfoData info;
    /**
     * The SKU the buy button purchases. It starts as firstSku and then follows whichever SKU card
     * gains focus.
     */
    private PremiumSplashInfoData.PremiumSplashSku selectedSku;
    private ShimmerView shimmerView;
    private TextView buyBtn;
    private TraceRoute traceRoute;

    /**
     * The six fixed feature banners added in initBanners; their count is the real page count of
     * the carousel.
     */
    private List<PremiumBannerView.BannerItem> banners = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check runs before setContentView, so an invalid launch inflates nothing. isInfoValid
        // also stores info, which every later step reads.
        if (!isInfoValid()) {
            finish();
            return;
        }

        setContentView(R.layout.activity_premium_splash);
        initViews();
        // Exactly one of the active-CMS or normal stats is reported, followed by the show stat in
        // both cases.
        if (getIntent().getBooleanExtra("is_active_cms", false)) {
            PremiumSplashStats.reportActiveCms();
        } else {
            PremiumSplashStats.reportNormal();
        }
        PremiumSplashStats.reportShow();
        PremiumFeatureManager.getInstance().addListener(this);
        // Starting the shimmer through post defers it to a later pass of the main loop, after the
        // layout has been set.
        shimmerView.post(this::startShimmer);
    }

    private void startShimmer() {
        shimmerView.startShimmer();
    }

    /**
     * The runnable shows the next page and reposts itself every 3000 ms, so it keeps running until
     * a removeCallbacks call stops it.
     */
    private Handler handler = new Handler();
    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            pager.showNextPage();
            handler.postDelayed(this, 3000);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The first automatic flip comes 2000 ms after resume. onPause removes the runnable, so
        // the pager never auto-scrolls while the screen is paused.
        handler.postDelayed(autoScrollRunnable, 2000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(autoScrollRunnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PremiumFeatureManager.getInstance().removeListener(this);
        if (shimmerView != null) {
            shimmerView.stopShimmer();
        }
        // Dropping every pending callback, the auto-scroll included, keeps anything from touching
        // the views after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    private boolean isInfoValid() {
        info = getIntent().getParcelableExtra("info");
        // The info field is assigned here as a side effect, before validity is judged.
        return info != null && !info.isInvalid();
    }

    private void initViews() {
        View enterHome = findViewById(R.id.enter_home);
        promotionTipsTv = findViewById(R.id.promotions_tips_tv);
        buyBtn = findViewById(R.id.buy_btn);
        shimmerView = findViewById(R.id.shimmer);

        buyBtn.setOnClickListener(this);
        enterHome.setOnClickListener(this);

        initBanners();
        // The first SKU is bound up front so the tips and button always have text, even without
        // SKU cards. bindSku dereferences its argument, so firstSku must be set for valid info.
        bindSku(info.firstSku);

        // The cards appear when they are forced or when there are two SKUs. The isInvalid test is
        // already false here because onCreate checked it.
        if (!info.isInvalid() && (info.forceShowSkus || info.getSkuCount() > 1)) {
            hasSkuSection = true;
            initSkuViews();
        }

        // With the SKU section shown, the title's top margin becomes 35dp.
        if (hasSkuSection) {
            View title = findViewById(R.id.title);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) title.getLayoutParams();
            lp.topMargin = DpUtil.dp2px(35);
        }

        traceRoute = TraceRoute.create("PremiumSplash");
        // The trace and show event depend on the SKU count: "vmp2" traces both IDs, "vmp1" only
        // the first. hasSkuSection is already set, so page_type is correct.
        if (info.getSkuCount() > 1) {
            PremiumHelper.traceSkus(traceRoute, null, info.firstSku.pSkuId, info.secondSku.pSkuId);
            trackEvent("show", "vmp2");
        } else {
            PremiumHelper.traceSkus(traceRoute, null, info.firstSku.pSkuId);
            trackEvent("show", "vmp1");
        }
    }

    private void initBanners() {
        banners.add(new PremiumBannerView.BannerItem(R.drawable.poster_autobackup, R.string.title_autoback, R.string.msg_autoback));
        banners.add(new PremiumBannerView.BannerItem(R.drawable.poster_smb, R.string.title_smb, R.string.msg_smb));
        banners.add(new PremiumBannerView.BannerItem(R.drawable.poster_hidesysfile, R.string.title_systemhidefile, R.string.msg_systemhidefile));
        banners.add(new PremiumBannerView.BannerItem(R.drawable.poster_noad, R.string.title_noad, R.string.msg_noad));
        banners.add(new PremiumBannerView.BannerItem(R.drawable.poster_theme, R.string.title_freetheme, R.string.msg_freetheme));
        banners.add(new PremiumBannerView.BannerItem(R.drawable.poster_editor, R.string.title_noteeditor, R.string.msg_noteeditor));
        // The indicator is given getRealCount, so it shows one dot per real banner rather than per
        // wrapped position.
        InfinitePagerAdapter adapter = new InfinitePagerAdapter(new BannerPagerAdapter());

        pager = findViewById(R.id.pager);
        RelativeLayout.LayoutParams pagerLp = (RelativeLayout.LayoutParams) pager.getLayoutParams();
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        // The pager is the screen width minus 38dp on each side. For example, a 1080 px screen
        // where dp2px(38) is 114 gives 1080 − 228 = 852 px.
        int width = pagerLp.width = screenWidth - DpUtil.dp2px(38) * 2;
        // Up to two pages on each side stay created, so the neighbours visible past the 12dp page
        // margin are already built for the transformer.
        pager.setOffscreenPageLimit(2);
        pager.setPageMargin(DpUtil.dp2px(12));
        pager.setPageTransformer(true, new HeadScaleTransformer());
        pager.setAdapter(adapter);
        pager.setOnTouchListener(this::onPagerTouch);

        CircleIndicatorView indicator = findViewById(R.id.indicator);
        RelativeLayout.LayoutParams indicatorLp = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
        // Image height is 0.563 of the pager width, roughly 16:9; 852 px gives 479 px. The
        // indicator sits 17dp below it, and the shade view reuses the same top margin.
        int imageHeight = (int) (width * 0.563F);
        int marginTop = indicatorLp.topMargin = imageHeight + DpUtil.dp2px(15) + DpUtil.dp2px(2);
        indicator.setViewPager(pager, adapter.getRealCount());

        View shadeView = findViewById(R.id.shade_view);
        shadeView.setOnTouchListener(PremiumSplashActivity::onShadeTouch);
        ((RelativeLayout.LayoutParams) shadeView.getLayoutParams()).topMargin = marginTop;

        PagerScroller scroller = new PagerScroller(this);
        scroller.attachTo(pager);
    }

    // Pauses auto scrolling while the user touches the pager.
    private boolean onPagerTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handler.removeCallbacks(autoScrollRunnable);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Scrolling resumes 2000 ms after release, with the same delay as onResume.
                handler.postDelayed(autoScrollRunnable, 2000);
                break;
        }
        // Returning false leaves the event to the pager, so swiping still works while auto-scroll
        // is paused.
        return false;
    }

    private void initSkuViews() {
        RelativeLayout.LayoutParams pagerLp = (RelativeLayout.LayoutParams) pager.getLayoutParams();
        // The pager's bottom margin grows to 138dp to make room for the SKU cards inflated below
        // it.
        pagerLp.bottomMargin = DpUtil.dp2px(138);

        ViewStub skuStub = findViewById(R.id.sku_vs);
        // The ViewStub can be inflated only once; initSkuViews runs once, from initViews.
        View skuLayout = skuStub.inflate();
        View item1 = skuLayout.findViewById(R.id.sku_item1);
        if (info.firstSku != null) {
            TextView flagTv = findViewById(R.id.hot_flag_tv1);
            TextView periodTv = findViewById(R.id.period_tv1);
            TextView priceTv = findViewById(R.id.price_tv1);

            item1.setOnFocusChangeListener(this::onSkuItem1FocusChanged);
            // A click only requests focus, so selecting and binding a SKU happens solely in the
            // focus handlers.
            item1.setOnClickListener(View::requestFocus);
            PremiumSplashInfoData.PremiumSplashSku sku = info.firstSku;
            flagTv.setVisibility(sku.pHot ? View.VISIBLE : View.GONE);
            // In-app SKUs read as a one-time purchase and hide the "per" label. Subscriptions show
            // yearly for "y" and monthly for "m"; any other period hides the label but keeps its
            // space.
            if (PremiumFeatureManager.isInAppSku(sku.pSkuId)) {
                periodTv.setText(R.string.one_time_purchase);
                findViewById(R.id.per_tv1).setVisibility(View.GONE);
            } else {
                if (TextUtils.equals("y", sku.pPeriod)) {
                    periodTv.setText(R.string.yearly);
                    // On the first card, the yearly sale flag text is used only when a second SKU
                    // exists; the second card always uses it for yearly. Whether the flag shows at
                    // all still depends on pHot.
                    if (info.secondSku != null) {
                        flagTv.setText(R.string.sale_flag_of_yearly_sku);
                    }
                } else if (TextUtils.equals("m", sku.pPeriod)) {
                    periodTv.setText(R.string.monthly);
                } else {
                    periodTv.setVisibility(View.INVISIBLE);
                }
            }
            priceTv.setText(buildPriceSpan(sku.pUnitPrice, 28, true));
            // Focus is requested after layout, so onSkuItem1FocusChanged runs and marks the first
            // card as selected and bound.
            item1.post(item1::requestFocus);
        } else {
            item1.setVisibility(View.GONE);
        }

        View item2 = skuLayout.findViewById(R.id.sku_item2);
        if (info.secondSku != null) {
            TextView flagTv = findViewById(R.id.hot_flag_tv2);
            TextView periodTv = findViewById(R.id.period_tv2);
            TextView priceTv = findViewById(R.id.price_tv2);

            item2.setOnFocusChangeListener(this::onSkuItem2FocusChanged);
            item2.setOnClickListener(View::requestFocus);
            PremiumSplashInfoData.PremiumSplashSku sku = info.secondSku;
            flagTv.setVisibility(sku.pHot ? View.VISIBLE : View.GONE);
            if (PremiumFeatureManager.isInAppSku(sku.pSkuId)) {
                periodTv.setText(R.string.one_time_purchase);
                findViewById(R.id.per_tv2).setVisibility(View.GONE);
            } else {
                if (TextUtils.equals("y", sku.pPeriod)) {
                    periodTv.setText(R.string.yearly);
                    flagTv.setText(R.string.sale_flag_of_yearly_sku);
                } else if (TextUtils.equals("m", sku.pPeriod)) {
                    periodTv.setText(R.string.monthly);
                } else {
                    periodTv.setVisibility(View.INVISIBLE);
                }
            }
            priceTv.setText(buildPriceSpan(sku.pUnitPrice, 28, true));
        } else {
            item2.setVisibility(View.GONE);
        }
    }

    /**
     * A focused card grows to 1.1 over 300 ms, is marked selected and becomes the bound SKU;
     * losing focus reverts the scale and selection. Only one view holds focus, so at most one card
     * is selected.
     */
    private void onSkuItem1FocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            v.animate().scaleX(1.1f).scaleY(1.1f).setDuration(300).start();
            v.setSelected(true);
            bindSku(info.firstSku);
        } else {
            v.animate().scaleX(1f).scaleY(1f).setDuration(300).start();
            v.setSelected(false);
        }
    }

    private void onSkuItem2FocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            v.animate().scaleX(1.1f).scaleY(1.1f).setDuration(300).start();
            v.setSelected(true);
            bindSku(info.secondSku);
        } else {
            v.animate().scaleX(1f).scaleY(1f).setDuration(300).start();
            v.setSelected(false);
        }
    }

    private void bindSku(PremiumSplashInfoData.PremiumSplashSku sku) {
        this.selectedSku = sku;

        // An empty promotion tip falls back to the default retain message.
        if (TextUtils.isEmpty(sku.pPromotionTips)) {
            promotionTipsTv.setText(R.string.retain_dialog_msg);
        } else {
            promotionTipsTv.setText(sku.pPromotionTips);
        }

        // Button text priority: the explicit button text first, then a sale-versus-price span,
        // then the pay text for in-app SKUs, then the free-trial start text.
        if (!TextUtils.isEmpty(sku.pButtonText)) {
            buyBtn.setText(sku.pButtonText);
        } else if (!TextUtils.isEmpty(sku.pSkuSale)) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // For example, sale "$9.99" and price "$4.99" give "$9.99   $4.99". The first 5
            // characters get 15dp in pixels, the c_ebd9bc colour and a strikethrough; the
            // remaining 8, spaces included, get 17dp and c_ffffff.
            builder.append(sku.pSkuSale).append("   ").append(sku.pSkuPrice);
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(DpUtil.dp2px(15));
            int salePriceLen = sku.pSkuSale.length();
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.c_ebd9bc));
            builder.setSpan(sizeSpan, 0, salePriceLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(colorSpan, 0, salePriceLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new StrikethroughSpan(), 0, salePriceLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan(DpUtil.dp2px(17)), salePriceLen, builder.length(),
                     Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.c_ffffff)), salePriceLen, builder.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            buyBtn.setText(builder);
        } else if (PremiumFeatureManager.isInAppSku(sku.pSkuId)) {
            buyBtn.setText(R.string.premium_pay);
        } else {
            buyBtn.setText(R.string.premium_free_begin_now);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buy_btn:
                // The body runs only once the manager is ready. A user who is already premium gets
                // a success toast and the screen closes instead of starting a purchase.
                PremiumFeatureManager.getInstance().runWhenReady(new Runnable() {
                    @Override
                    public void run() {
                        if (PremiumFeatureManager.getInstance().isPremium()) {
                            ToastUtils.show(PremiumSplashActivity.this, getString(R.string.premium_sub_success), 0);
                            finish();
                        } else {
                            // The product type follows the selected SKU: "inapp" for in-app SKUs,
                            // "subs" otherwise. The request uses code 11, an empty payload and the
                            // trace route created in initViews.
                            String productType =
                                    PremiumFeatureManager.isInAppSku(selectedSku.pSkuId) ?
                                            "inapp" : "subs";
                            PremiumFeatureManager.getInstance().purchase(PurchaseRequest.builder().withActivity(PremiumSplashActivity.this).withProductId(selectedSku.pSkuId)
                                    .withRequestCode(11).withType(productType).withPayload("").withTraceRoute(traceRoute).build());
                            trackEvent("click", "vpb");
                        }
                    }
                });

                break;
            case R.id.enter_home:
                trackEvent("click", "vhb");
                finish();
                break;
        }
    }

    /**
     * Enlarges the first number in a price and shrinks the text around it; the price must be
     * non-null, and a price with no digits returns null. For example, "US$12.99" with base 28
     * finds "12.99" (length 5, rest 3). The base becomes 28 − 1 − 3 = 24, "US$" gets 0.7 relative
     * size, and "12.99" gets 24dp bold.
     */
    public static SpannableString buildPriceSpan(String price, int textBase, boolean isBold) {
        String regex = "\\d+(\\.\\d+)?";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(price);
        if (matcher.find()) {
            String purePrice = matcher.group();
            if (TextUtils.isEmpty(purePrice)) {
                return null;
            }
            int indexOfPure = price.indexOf(purePrice);
            int endIndex = indexOfPure + purePrice.length();

            SpannableString spanPrice = new SpannableString(price);
            AbsoluteSizeSpan spanSize;

            int purePriceLen = purePrice.length();
            int priceRest = price.length() - purePrice.length();
            // Any text beyond one extra character costs 1dp. Numbers of 5, 6 or more characters
            // shrink a further 3, 6 or 9dp so long prices still fit.
            if (priceRest > 1) {
                textBase = textBase - 1;
            }
            if (purePriceLen == 5) {
                textBase = textBase - 3;
            } else if (purePriceLen == 6) {
                textBase = textBase - 6;
            } else if (purePriceLen > 6) {
                textBase = textBase - 9;
            }

            if (priceRest >= 3) {
                // The rest span starts right after the number when the price starts with it, and
                // at index 0 otherwise; it covers priceRest characters either way.
                int startIndex = indexOfPure == 0 ? endIndex : 0;
                int restEndIndex = startIndex + priceRest;
                RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.7f);
                spanPrice.setSpan(sizeSpan, startIndex, restEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            spanSize = new AbsoluteSizeSpan(textBase, true);
            spanPrice.setSpan(spanSize, indexOfPure, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (isBold) {
                spanPrice.setSpan(new StyleSpan(Typeface.BOLD), indexOfPure, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return spanPrice;
        }
        return null;
    }

    @Override
    public void onStateChanged(boolean success, boolean purchase) {
        // Any successful state change closes the screen, whether or not it came from a purchase.
        if (success) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The "vbk" event is logged after the base back handling has run.
        trackEvent("click", "vbk");
    }

    private void trackEvent(String action, String value) {
        JSONObject object = new JSONObject();
        try {
            object.put("action", action);
            object.put("category", value);
            // Every event is sent under "psmk". page_type is "p2" when the SKU cards are shown and
            // "p1" otherwise.
            object.put("page_type", hasSkuSection ? "p2" : "p1");
            StatisticsManager.getInstance().onEvent("psmk", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Consumes all touches on the shade view.
    private static boolean onShadeTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * Builds one page per banner, with position used directly as an index into banners. Each
     * page's view is its own key: isViewFromObject compares by identity, and destroyItem removes
     * that same view.
     */
    class BannerPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(PremiumSplashActivity.this).inflate(R.layout.item_premium_splash_banner, container, false);
            TextView tvTitle = view.findViewById(R.id.title_tv);
            TextView desTitle = view.findViewById(R.id.des_title);
            TextView desMsg = view.findViewById(R.id.des_msg);
            ImageView imgPoster = view.findViewById(R.id.poster_img);
            PremiumBannerView.BannerItem banner = banners.get(position);
            tvTitle.setText(banner.titleRes);
            imgPoster.setImageResource(banner.imageRes);
            CharSequence content = getResources().getString(banner.titleRes);
            // New banners get three extra spaces, and the last space is drawn as the "new" flag
            // image.
            if (banner.isNew) {
                SpannableString ss = new SpannableString(content + "   ");
                ss.setSpan(new FlagImageSpan(PremiumSplashActivity.this, R.drawable.flag_new),
                        ss.length() - 1, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                content = ss;
            }
            desTitle.setText(content);
            // Small screens drop the feature message and show only the title.
            if (DpUtil.isSmallScreen()) {
                desMsg.setVisibility(View.GONE);
            } else {
                desMsg.setText(banner.messageRes);
            }
            // When the SKU section is shown, the description title's top margin is reduced to
            // 18dp.
            if (hasSkuSection) {
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) desTitle.getLayoutParams();
                lp.topMargin = DpUtil.dp2px(18);
            }

            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                View item = (View) object;
                container.removeView(item);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
