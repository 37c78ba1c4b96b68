/*
 * Builds the scrolling purchase page shown before the user has premium, in either normal or plus
 * mode. It inflates no_premium_page, fills a feature list and a poster banner from fixed item
 * sets, and loads the mode's SKUs from PremiumStore when its status is a PremiumInfo. Pay and
 * restore clicks go to NewPremiumActivity and PremiumFeatureManager. onMeasure sizes the banner so
 * it fills the first screen above the purchases area, and onSizeChanged builds the curved gradient
 * header that draw paints. A bouncing arrow runs while the view is attached until the user first
 * scrolls past the bounce distance; that choice is saved in PopPreferences.
 */
package com.pelvorix.android.pop.app.premium.newui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.android.pop.PopPreferences;
import com.pelvorix.android.pop.app.premium.PremiumInfo;
import com.pelvorix.android.pop.app.premium.PremiumStore;
import com.pelvorix.android.pop.utils.DpUtil;
import com.pelvorix.android.statistics.TraceRoute;
import com.file.es.explorer.cleaner.manager.R;

import app.common.PremiumDialog;
import app.common.PremiumFeatureManager;
import app.common.PremiumStatus;

import java.util.ArrayList;
import java.util.List;

public class NoPremiumPageView extends NestedScrollView implements View.OnClickListener, PremiumSkusView.SkuSelectionListener {
    private ViewGroup contentContainer, purchasesContainer;

    private Path clipPath = new Path();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Rect bottomRect = new Rect();
    private PremiumBannerView banner;
    private TextView promotionTips, restoreText;
    private RecyclerView featuresList;
    private TextView moreFeaturesText;
    private ImageView moreArrow;
    private PremiumPayButton payButton;
    private PremiumSkusView skusView;
    private NewPremiumActivity activity;

    private boolean plusMode;
    private boolean animateArrow;

    private ObjectAnimator arrowAnimator;
    private int contentPaddingTop;

    /**
     * Product ids of the SKUs shown, in the order PremiumInfo lists them. The list stays empty
     * when the store status is not a PremiumInfo.
     */
    public List<String> skuIds = new ArrayList<>();

    /**
     * Negative because it is used as an upward translationY: the arrow rises 10 dp and falls back.
     */
    private static final int bounceDistance = -DpUtil.dp2px(10.0F);
    public boolean dirty = false;

    public NoPremiumPageView(Context context, boolean plusMode, NewPremiumActivity activity) {
        super(context);

        this.plusMode = plusMode;
        this.activity = activity;

        setupViews();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // The arrow is visible only when animateArrow was true at setup, which is also the only
        // case that creates arrowAnimator, so the animator exists here. Once the scroll exceeds 10
        // dp in pixels, the hint is turned off for good.
        if (t > Math.abs(bounceDistance) && moreArrow.getVisibility() == VISIBLE) {
            animateArrow = false;
            moreArrow.setVisibility(GONE);
            arrowAnimator.end();
            PopPreferences.getInstance().setShowMoreArrow(animateArrow);
        }
    }

    private void setupViews() {
        // Read before inflating, because it decides both the arrow's visibility and whether an
        // animator is made at all.
        animateArrow = PopPreferences.getInstance().isShowMoreArrow();

        setFillViewport(true);

        inflate(getContext(), R.layout.no_premium_page, this);

        banner = (PremiumBannerView) findViewById(R.id.premium_banner);
        moreFeaturesText = findViewById(R.id.tv_more_premium_features);
        moreArrow = findViewById(R.id.iv_more_arrow);
        skusView = findViewById(R.id.premium_skus);
        featuresList = findViewById(R.id.rv_features);
        contentContainer = (ViewGroup) findViewById(R.id.container);
        payButton = (PremiumPayButton) findViewById(R.id.action_pay);
        restoreText = (TextView) findViewById(R.id.tv_restore);
        promotionTips = (TextView) findViewById(R.id.tv_promotion_tips);

        moreArrow.setVisibility(animateArrow ? VISIBLE : GONE);
        if (animateArrow) {
            // Created with only a placeholder value; onAttachedToWindow sets the real bounce
            // values each time the view is attached.
            arrowAnimator = ObjectAnimator.ofFloat(moreArrow, "translationY", 0);
        }

        restoreText.setOnClickListener(this);
        restoreText.getPaint().setUnderlineText(true);

        payButton.setOnClickListener(this);
        payButton.setPlusMode(plusMode);

        List<PremiumBannerView.BannerItem> features = new ArrayList<>();
        // Only this row passes showFlag true and plusStyle = plusMode. In FeatureAdapter that
        // gives a dark title with flag_new in plus mode, and otherwise the invalide icon, a
        // lighter title and the flag_premium_plus badge.
        PremiumBannerView.BannerItem autoBackup = new PremiumBannerView.BannerItem(plusMode ? R.drawable.icon_premium_autobackup : R.drawable.icon_premium_autobackup_invalide
                , R.string.title_autoback, R.string.msg_autoback, true, plusMode);
        features.add(autoBackup);

        features.add(new PremiumBannerView.BannerItem(R.drawable.icon_premium_smb2, R.string.title_smb, R.string.msg_smb));
        features.add(new PremiumBannerView.BannerItem(R.drawable.icon_premium_hidefile, R.string.title_systemhidefile, R.string.msg_systemhidefile));
        features.add(new PremiumBannerView.BannerItem(R.drawable.icon_premium_noad, R.string.title_noad, R.string.msg_noad));
        features.add(new PremiumBannerView.BannerItem(R.drawable.icon_premium_theme, R.string.title_freetheme, R.string.msg_freetheme));
        features.add(new PremiumBannerView.BannerItem(R.drawable.icon_premium_editor, R.string.title_noteeditor, R.string.msg_noteeditor));

        featuresList.setAdapter(new FeatureAdapter(features));
        featuresList.setNestedScrollingEnabled(false);

        PremiumStatus status = PremiumStore.getInstance().getStatus();
        // For any other status the SKU view gets no SKUs and no listener, and skuIds and the
        // promotion text stay as they are.
        if (status instanceof PremiumInfo) {
            PremiumInfo info = (PremiumInfo) status;
            List<PremiumInfo.PremiumSku> skus = plusMode ? info.plusSkus : info.normalSkus;
            boolean freeTry = plusMode ? info.plusFreeTry : info.normalFreeTry;
            skusView.setSkus(skus, freeTry);
            // Cleared before refilling so the ids match exactly the SKUs just handed to skusView.
            skuIds.clear();
            for (PremiumInfo.PremiumSku sku : skus) {
                skuIds.add(sku.productId);
            }

            skusView.setListener(this);
            promotionTips.setText(freeTry ? getResources().getString(R.string.free_try) : "");
        }

        List<PremiumBannerView.BannerItem> items = new ArrayList<>();
        // The banner has an auto-backup poster only in plus mode; the other five posters appear in
        // both modes.
        if (plusMode) {
            items.add(new PremiumBannerView.BannerItem(R.drawable.poster_autobackup, R.string.title_autoback, R.string.msg_autoback, true));
        }
        items.add(new PremiumBannerView.BannerItem(R.drawable.poster_smb, R.string.title_smb, R.string.msg_smb));
        items.add(new PremiumBannerView.BannerItem(R.drawable.poster_hidesysfile, R.string.title_systemhidefile, R.string.msg_systemhidefile));
        items.add(new PremiumBannerView.BannerItem(R.drawable.poster_noad, R.string.title_noad, R.string.msg_noad));
        items.add(new PremiumBannerView.BannerItem(R.drawable.poster_theme, R.string.title_freetheme, R.string.msg_freetheme));
        items.add(new PremiumBannerView.BannerItem(R.drawable.poster_editor, R.string.title_noteeditor, R.string.msg_noteeditor));

        banner.setData(items);

        purchasesContainer = (ViewGroup) findViewById(R.id.cl_purchases_container);
        paint.setStyle(Paint.Style.FILL);
        // Read once after inflation. It is used both for the banner height in onMeasure and for
        // the header shape and strip in onSizeChanged.
        contentPaddingTop = contentContainer.getPaddingTop();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (animateArrow) {
            // Ending first resets any run left from an earlier attach before the values change.
            // The arrow then moves 0, -10 dp, 0 over 1200 ms and repeats until ended.
            arrowAnimator.end();
            arrowAnimator.setFloatValues(0, bounceDistance, 0);
            arrowAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            arrowAnimator.setDuration(1200);
            arrowAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (animateArrow) {
            // The banner's auto scroll is stopped in the same branch as the arrow.
            arrowAnimator.end();
            banner.stopAutoScroll();
        }
    }

    /**
     * Hooks for the owner to start and stop the banner's auto scroll independently of attach and
     * detach.
     */
    public void startBannerAnimation() {
        banner.startAutoScroll();
    }

    public void stopBannerAnimation() {
        banner.stopAutoScroll();
    }

    // Gives the features list, the banner and the purchases area explicit heights inside the scroll view.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int parentH = getMeasuredHeight();
        int parentW = getMeasuredWidth();

        int zeroSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int exactlyWSpec = MeasureSpec.makeMeasureSpec(parentW, MeasureSpec.EXACTLY);

        if (purchasesContainer.getMeasuredHeight() == 0) {// not measured yet: measure once so the banner height can be worked out
            purchasesContainer.measure(zeroSpec, zeroSpec);
        }

        int purchasesHeight = purchasesContainer.getMeasuredHeight();
        int purchasesHSpec = MeasureSpec.makeMeasureSpec(purchasesHeight, MeasureSpec.EXACTLY);

        // The purchases area sits at the bottom of the first screen, and the banner fills the rest
        // below the top padding, stretched by the "more features" text height. Example: parent
        // 1800, padding 100, purchases 600, text 50 gives a banner of 1150. A negative result is
        // clamped to 0 on the next line.
        int bannerHeight = parentH - contentPaddingTop - purchasesHeight + moreFeaturesText.getMeasuredHeight();
        int bannerHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, bannerHeight), MeasureSpec.EXACTLY);

        if (featuresList.getMeasuredHeight() == 0) {// not measured yet: measure once so the banner height can be worked out
            featuresList.measure(zeroSpec, zeroSpec);
        }

        // The container is one screen taller than the viewport by the list and text heights, so
        // the page scrolls just far enough to reveal the full feature list.
        int containerH = parentH + featuresList.getMeasuredHeight() + moreFeaturesText.getMeasuredHeight();
        int containerHSpec = MeasureSpec.makeMeasureSpec(containerH, MeasureSpec.EXACTLY);

        contentContainer.measure(exactlyWSpec, containerHSpec);
        // Children are measured again after the container so their final sizes are these explicit
        // specs. The list's unspecified height lets it take its full content height, since its own
        // nested scrolling is off.
        featuresList.measure(widthMeasureSpec, zeroSpec);
        banner.measure(exactlyWSpec, bannerHeightSpec);
        purchasesContainer.measure(exactlyWSpec, purchasesHSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The header depth is 70% of the banner's indicator margin plus the top padding. Example:
        // margin 200 and padding 60 give 140 + 60 = 200.
        int indicatorTopMargin = (int) (banner.getIndicatorTopMargin() * 0.7f);
        int bezierHeight = indicatorTopMargin + contentPaddingTop;

        clipPath.reset();
        clipPath.moveTo(0, 0);
        clipPath.lineTo(w, 0);
        clipPath.lineTo(w, bezierHeight);
        // The control point sits at 1.2 times the depth in the middle, so the bottom edge bows
        // downward. With depth 200 the sides end at 200 and the curve reaches toward 240 at the
        // centre.
        clipPath.quadTo(w / 2, (int) (bezierHeight * 1.2f), 0, bezierHeight);
        clipPath.close();

        // The gradient runs diagonally from the bottom-left to the top-right of a square of 1.2
        // times the depth. CLAMP repeats the end colours outside that square.
        paint.setShader(new LinearGradient(0, (int) (bezierHeight * 1.2f), (int) (bezierHeight * 1.2f), 0,
                0xFF252933, 0xFF474C59, Shader.TileMode.CLAMP));
        // The strip covers just the top padding height, across the full width.
        bottomRect.set(0, 0, w, contentPaddingTop);
    }

    @Override
    public void draw(Canvas canvas) {
        // The path is painted before super.draw, so the children draw on top of the header.
        canvas.drawPath(clipPath, paint);// draws the curved top
        super.draw(canvas);

        canvas.save();
        // Shifting by the scroll offset pins the strip to the visible top, over the scrolled
        // content, using the same gradient paint.
        canvas.translate(0, getScrollY());
        canvas.drawRect(bottomRect, paint);// keeps the top padding area filled while scrolling
        canvas.restore();
    }

    @Override
    public void onClick(View v) {
        if (v == payButton) {
            // With no SKU selected the click does nothing. In this view the purchase goes through
            // with false, while PremiumPayFragment passes true.
            PremiumInfo.PremiumSku sku = skusView.getSelectedSku();
            if (sku == null) return;
            activity.purchase(sku, false);
        } else if (v == restoreText) {
            // The callback runs openPremiumDialog, by method reference, once restore asks for it.
            PremiumFeatureManager.getInstance().restorePurchases(true, this::openPremiumDialog);
        }
    }

    /**
     * The dialog gets whatever SKU is selected at that moment, which can be null. The event is
     * reported after show.
     */
    private void openPremiumDialog() {
        // Opens PremiumDialog
        PremiumDialog dialog = new PremiumDialog(activity, TraceRoute.create("restore"), 1);
        dialog.setProduct(skusView.getSelectedSku());
        dialog.show();
        NewPremiumActivity.reportPageEvent("restore_dialog");
    }

    @Override
    public void onSkuSelected(PremiumInfo.PremiumSku sku) {
        // Each selection replaces the pay button text with that SKU's display price.
        payButton.setText(sku.getDisplayPrice());
    }
}
