/*
 * Offers a single premium product in a dialog and starts its purchase. setProduct must run before
 * the first show, because onCreate builds the layout from whichever product fields are set. show
 * does nothing for users PremiumFeatureManager already reports as premium. A pay click builds a
 * PurchaseRequest with request code 17 and hands it to PremiumFeatureManager. Show and click
 * events go to StatisticsManager as "abp_mk" with the page type.
 */
package app.common;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.app.premium.PremiumInfo;
import com.pelvorix.android.pop.app.premium.PremiumProducts;
import com.pelvorix.android.pop.app.premium.newui.NewPremiumActivity;
import com.pelvorix.android.pop.app.premium.newui.PremiumPayButton;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.statistics.TraceRoute;
import com.pelvorix.android.ui.dialog.ButtonDialog;
import com.file.es.explorer.cleaner.manager.R;

import org.json.JSONObject;

public class PremiumDialog extends ButtonDialog implements View.OnClickListener {

    private Activity activity;
    private int pageType;
    private TraceRoute traceRoute;
    private PremiumInfo.PremiumSku subscriptionInfo = null;
    private PremiumProducts.OneTimeSku oneTimeInfo = null;
    private PremiumPayButton payButton;
    private String productId;

    public PremiumDialog(Activity activity, TraceRoute traceRoute, int pageType) {
        super(activity);
        this.activity = activity;
        this.traceRoute = traceRoute;
        this.pageType = pageType;
    }

    @Override
    public void show() {
        // For premium users the dialog never appears, so onCreate and its show tracking do not
        // run.
        if (PremiumFeatureManager.getInstance().isPremium()) return;
        super.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_premium);

        TextView moreFeatures = findViewById(R.id.tv_more_features);
        // ORs the underline flag into the existing paint flags so other flags are kept.
        moreFeatures.getPaint().setFlags(moreFeatures.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        moreFeatures.setOnClickListener(this);

        TextView tvTips = findViewById(R.id.tv_tips);
        payButton = findViewById(R.id.tv_pay);
        payButton.setOnClickListener(this);

        final TextView tvOneTimeSale = findViewById(R.id.tv_one_time_sale);
        // With a one-time product, the sale line replaces the more-features link and tips, and the
        // pay button shows the one-time price.
        if (oneTimeInfo != null) {
            tvOneTimeSale.setVisibility(View.VISIBLE);
            moreFeatures.setVisibility(View.GONE);

            tvOneTimeSale.setText(buildSaleMessage(oneTimeInfo.discount, oneTimeInfo.price));
            payButton.setText(oneTimeInfo.getDisplayPrice());
            tvTips.setVisibility(View.GONE);
            productId = oneTimeInfo.productId;
        } else {
            tvOneTimeSale.setVisibility(View.GONE);
            moreFeatures.setVisibility(View.VISIBLE);
            tvTips.setVisibility(View.VISIBLE);
        }

        // This runs after the one-time branch, so when both products are set the subscription wins
        // the pay text and productId. The tips text is set, but tips stay gone as that branch left
        // them.
        if (subscriptionInfo != null) {
            payButton.setText(subscriptionInfo.getDisplayPrice());
            tvTips.setText(getContext().getString(
                    TextUtils.equals(subscriptionInfo.period, "1") ? R.string.auto_renewing_with_price_m : R.string.auto_renewing_with_price_y,
                    subscriptionInfo.price));
            productId = subscriptionInfo.productId;
        }

        TextView messageTv = findViewById(R.id.tv_msg);
        messageTv.setText(getContext().getString(R.string.auto_backup_pay_dialog_msg) + " : " + "\n" + getContext().getString(R.string.auto_backup_desc));
        findViewById(R.id.close).setOnClickListener(this);

        trackAction("show");
        // productId is still null here when setProduct was never called.
        PremiumHelper.reportPremiumPage(traceRoute, null, productId);
    }

    /**
     * Builds "label : " + formatted price + "(discount)" and fades and strikes the text from the
     * "(" of the discount to the end. With price "4.99" and discount "50%", only "(50%)" gets both
     * spans.
     */
    private SpannableString buildSaleMessage(String discount, String price) {
        String not = getContext().getString(R.string.auto_backup_pay_dialog_sale_msg) + " : ";
        String amazingPrice = String.format(getContext().getString(R.string.amazing_price), price);
        String off = "(" + discount + ")";

        String wholeString = not + amazingPrice + off;
        SpannableString stringBuilder = new SpannableString(wholeString);

        // ARGB black with alpha 0x4D (77 of 255), so the discount shows as translucent black.
        int color = 0x4D000000;
        ForegroundColorSpan fcsRed = new ForegroundColorSpan(color);

        stringBuilder.setSpan(fcsRed, wholeString.indexOf(off), wholeString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(new StrikethroughSpan(), wholeString.indexOf(off), wholeString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return stringBuilder;
    }

    /**
     * Objects of any other type are ignored; calling it with both types sets both fields.
     */
    public void setProduct(Object product) {
        if (product instanceof PremiumInfo.PremiumSku) {
            subscriptionInfo = (PremiumInfo.PremiumSku) product;
        } else if (product instanceof PremiumProducts.OneTimeSku) {
            oneTimeInfo = (PremiumProducts.OneTimeSku) product;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;
            case R.id.tv_more_features:
                dismiss();
                NewPremiumActivity.start(getContext(), 17, "", traceRoute);
                break;
            case R.id.tv_pay:
                // Pay taps are ignored until a product is set.
                if (subscriptionInfo == null && oneTimeInfo == null) {
                    return;
                }
                PurchaseRequest.Builder builder = PurchaseRequest.builder().withActivity(activity).withRequestCode(17).withTraceRoute(traceRoute);
                String sku_id = "";
                if (subscriptionInfo != null) {
                    builder.withProductId(subscriptionInfo.productId);
                    builder.withType("subs");
                    // The pay extra is attached only for subscriptions, and only when it is
                    // non-empty.
                    if (!TextUtils.isEmpty(AppSettings.getInstance().getPayExtra())) {
                        builder.withExtra(AppSettings.getInstance().getPayExtra(), 1);
                    }
                    sku_id = subscriptionInfo.productId;
                } else if (oneTimeInfo != null) {
                    builder.withProductId(oneTimeInfo.productId);
                    builder.withType("inapp");
                    sku_id = oneTimeInfo.productId;
                }
                PremiumFeatureManager.getInstance().purchase(builder.build());
                trackAction("click");
                break;
        }
    }

    /**
     * Every exception, including a JSON failure, is swallowed so tracking never breaks the dialog.
     */
    private void trackAction(String action) {
        try {
            JSONObject param = new JSONObject();
            param.put("action", action);
            param.put("page_type", pageType);
            StatisticsManager.getInstance().onEvent("abp_mk", param);
        } catch (Exception ignore) {
        }
    }
}
