/*
 * Shows a retention offer for one subscription product and starts its purchase with request code
 * 18. setProductInfo must run before show; without it show does nothing. setActivity supplies the
 * purchase activity. While attached to a window the dialog listens to PremiumFeatureManager and
 * closes itself once the user is premium. Close and back both notify the BackListener, and each
 * action is logged as a "retaid" event.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelvorix.android.pop.app.premium.PremiumInfo;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.statistics.TraceRoute;
import com.pelvorix.android.ui.dialog.ButtonDialog;
import com.file.es.explorer.cleaner.manager.R;

import org.json.JSONObject;

public class RetainDialog extends ButtonDialog implements View.OnClickListener, StateChangeListener {

    private Activity activity;
    private BackListener backListener;
    private PremiumInfo.PremiumSku productInfo;
    private TraceRoute traceRoute;

    public RetainDialog(Context context) {
        super(context);
        // A new trace route per dialog is used both for the page report and for the purchase
        // request.
        traceRoute = TraceRoute.create("retainDialog");
    }

    @Override
    public void show() {
        // Returning early also prevents onCreate from dereferencing a null productInfo.
        if (productInfo == null) return;
        super.show();
        // The page is reported only after the dialog has actually been shown.
        PremiumHelper.reportPremiumPage(traceRoute, null, productInfo.productId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_retain);

        findViewById(R.id.action_pay).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);

        TextView textView = findViewById(R.id.tv_tips);
        // A period of "1" picks the _m string and anything else the _y string.
        textView.setText(getContext().getString(
                TextUtils.equals(productInfo.period, "1") ? R.string.auto_renewing_with_price_m : R.string.auto_renewing_with_price_y,
                productInfo.price));

        trackAction("show");
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering here and unregistering in onDetachedFromWindow ties the listener to the time
        // the dialog is in a window.
        PremiumFeatureManager.getInstance().addListener(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        PremiumFeatureManager.getInstance().removeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_pay:
                // The SKU type comes from isInAppSku rather than being fixed, and the activity is
                // whatever setActivity supplied.
                PremiumFeatureManager.getInstance().purchase(PurchaseRequest.builder()
                        .withActivity(activity)
                        .withProductId(productInfo.productId)
                        .withType(PremiumFeatureManager.isInAppSku(productInfo.productId) ? "inapp" : "subs")
                        .withRequestCode(18)
                        .withPayload("")
                        .withTraceRoute(traceRoute)
                        .build());
                trackAction("click_pay");
                break;
            case R.id.close: {
                // Logged before dismissal; the listener is then called just as it is for back.
                trackAction("close");
                dismiss();
                if (backListener != null) {
                    backListener.onBack();
                }
            }
            break;
        }
    }

    private void trackAction(String action) {
        try {
            JSONObject param = new JSONObject();
            param.put("action", action);
            StatisticsManager.getInstance().onEvent("retaid", param);
        } catch (Exception ignore) {
        }
    }

    public void setProductInfo(PremiumInfo.PremiumSku productInfo) {
        this.productInfo = productInfo;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setBackListener(BackListener backListener) {
        this.backListener = backListener;
    }

    @Override
    public void onBackPressed() {
        // The base class handles back first; the event and listener call follow.
        super.onBackPressed();
        trackAction("back");
        if (backListener != null) {
            backListener.onBack();
        }
    }

    @Override
    public void onStateChanged(boolean isPayChanged, boolean isPremium) {
        // Dismisses only on a premium state while showing; other changes leave the dialog open.
        if (isPremium && isShowing()) {
            dismiss();
        }
    }

    public interface BackListener {
        void onBack();
    }
}
