/*
 * Plus purchase screen. It fills four auto-backup notice rows with two-tone text, shows the plus
 * SKUs from PremiumStore and sends pay clicks to NewPremiumActivity.purchase with true, followed
 * by a statistics event. The host must be a NewPremiumActivity, because onAttach casts the
 * context. When the store status is null, onViewCreated stops after the notices: no SKUs, pay
 * handler, page-view event or activity.setSkuIds. payButton then stays null, which onSkuSelected
 * allows for.
 */
package com.pelvorix.android.pop.app.premium.newui;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.app.premium.PremiumInfo;
import com.pelvorix.android.pop.app.premium.PremiumStore;
import com.pelvorix.android.statistics.StatisticsManager;
import com.file.es.explorer.cleaner.manager.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PremiumPayFragment extends Fragment implements PremiumSkusView.SkuSelectionListener {
    private NewPremiumActivity activity;

    private PremiumSkusView skusView;
    private PremiumPayButton payButton;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.activity = (NewPremiumActivity) context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_premium_pay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView titleText = view.findViewById(R.id.title_tv);
        applyTitleGradient(titleText);

        TextView imageTv = view.findViewById(R.id.image_abp_tv);
        TextView videoTv = view.findViewById(R.id.video_abp_tv);
        TextView audioTv = view.findViewById(R.id.audio_abp_tv);
        TextView folderTv = view.findViewById(R.id.folder_abp_tv);

        // Each row pairs a prefix string with a notice string, and buildNotice dims only the
        // prefix.
        imageTv.setText(buildNotice(getString(R.string.iap_envelope_text_10), getString(R.string.premium_ab_img_notice)));
        videoTv.setText(buildNotice(getString(R.string.iap_envelope_text_11), getString(R.string.premium_ab_video_notice)));
        audioTv.setText(buildNotice(getString(R.string.iap_envelope_text_12), getString(R.string.premium_ab_music_notice)));
        folderTv.setText(buildNotice(getString(R.string.iap_envelope_text_13), getString(R.string.premium_ab_file_notice)));

        skusView = (PremiumSkusView) view.findViewById(R.id.skus_view);
        // The store status is cast to PremiumInfo, and a null status ends setup here.
        PremiumInfo info = (PremiumInfo) PremiumStore.getInstance().getStatus();
        if (info == null) {
            return;
        }
        skusView.setSkus(info.plusSkus, info.plusFreeTry);
        skusView.setListener(this);

        // Collected in the same order as info.plusSkus and passed to the activity at the end of
        // setup.
        List<String> skuIds = new ArrayList<>();
        for (PremiumInfo.PremiumSku sku : info.plusSkus) {
            skuIds.add(sku.productId);
        }
        payButton = view.findViewById(R.id.pay_btn);
        payButton.setOnClickListener(new ClickWrapper(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PremiumInfo.PremiumSku sku = skusView.getSelectedSku();
                if (sku == null) return;
                // The purchase is started before the event is reported, so reporting cannot hold
                // up or block it.
                activity.purchase(sku, true);
                reportPurchase(sku.productId);
            }
        }));

        // The page view is reported only when SKUs were available, after the pay handler is in
        // place.
        reportPageView();
        activity.setSkuIds(skuIds);
    }

    /**
     * Sends a "premium_pay" event with action "puppc", the SKU id and the premium source. Any
     * exception while building or sending the event is caught and dropped, so analytics does not
     * break the pay click.
     */
    private void reportPurchase(String skuId) {
        try {
            JSONObject data = new JSONObject();
            data.put("action", "puppc");
            data.put("sku_id", skuId);
            data.put("source", AppSettings.getInstance().getPremiumSource());
            StatisticsManager.getInstance().onEvent("premium_pay", data);
        } catch (Exception e) {
        }
    }

    private void applyTitleGradient(final TextView textView) {
        LinearGradient gradient = new LinearGradient(0, 0, 0, textView.getPaint().getTextSize(),
                0xFFF4E2CD, 0xFFF8C16E, Shader.TileMode.CLAMP);
        textView.getPaint().setShader(gradient);
        textView.invalidate();
    }

    /**
     * Only the prefix gets the translucent black (alpha 0x99); the notice keeps the TextView's
     * colour. Example: a 4-character prefix gives a span from 0 to 4.
     */
    private SpannableString buildNotice(String prefix, String notice) {
        SpannableString ssb = new SpannableString(prefix + notice);
        ssb.setSpan(new ForegroundColorSpan(0x99000000), 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * Same event name as reportPurchase, but with action "pupds" and no SKU id; failures are
     * dropped the same way.
     */
    private void reportPageView() {
        try {
            JSONObject data = new JSONObject();
            data.put("action", "pupds");
            data.put("source", AppSettings.getInstance().getPremiumSource());
            StatisticsManager.getInstance().onEvent("premium_pay", data);
        } catch (Exception e) {
        }
    }

    @Override
    public void onSkuSelected(PremiumInfo.PremiumSku sku) {
        // payButton is still null before onViewCreated and when setup stopped early for a null
        // store status.
        if (payButton != null){
            payButton.setText(sku.getDisplayPrice());
        }
    }
}
