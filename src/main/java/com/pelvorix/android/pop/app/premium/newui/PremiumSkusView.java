/*
 * Lays out one tappable text item per SKU in a row and keeps one of them selected. setSkus
 * rebuilds the items, tags each with its SKU and selects the first. A tap reads the tag back and
 * selects that SKU. The listener hears every selection, and setListener also reports the current
 * one, so callers may set it before or after the SKUs.
 */
package com.pelvorix.android.pop.app.premium.newui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.PremiumFeatureManager;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.app.premium.PremiumInfo;

import java.util.List;

/**
 * The SKUs on sale side by side; the first is selected until the user taps another.
 */
public class PremiumSkusView extends LinearLayout implements View.OnClickListener {

    public interface SkuSelectionListener {
        void onSkuSelected(PremiumInfo.PremiumSku sku);
    }

    private SkuSelectionListener listener;
    private PremiumInfo.PremiumSku selected;

    public PremiumSkusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stops the row from shifting items so that their text baselines match. One-line and
        // two-line items, such as a free trial plus a price, then stay top-aligned.
        setBaselineAligned(false);
    }

    public void setSkus(List<PremiumInfo.PremiumSku> skus, boolean freeTry) {
        removeAllViews();
        for (PremiumInfo.PremiumSku sku : skus) {
            TextView item = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_premium_sku, this, false);
            String text = sku.getDisplayPrice();
            // When freeTry is set, subscription SKUs get the free trial line above the price;
            // in-app SKUs do not.
            if (freeTry && !PremiumFeatureManager.isInAppSku(sku.productId)) {
                text = getContext().getString(R.string.premium_free_trial) + "\n" + text;
            }
            item.setText(text);
            item.setTag(sku);
            item.setOnClickListener(this);
            addView(item);
        }
        // An empty list leaves nothing selected, and the listener hears nothing.
        select(skus.isEmpty() ? null : skus.get(0));
    }

    public void setListener(SkuSelectionListener listener) {
        this.listener = listener;
        if (selected != null) {
            listener.onSkuSelected(selected);
        }
    }

    public PremiumInfo.PremiumSku getSelectedSku() {
        return selected;
    }

    @Override
    public void onClick(View v) {
        select((PremiumInfo.PremiumSku) v.getTag());
    }

    private void select(PremiumInfo.PremiumSku sku) {
        selected = sku;
        for (int i = 0; i < getChildCount(); i++) {
            // Matching is by reference to the tagged SKU object, so an equal SKU from another list
            // is not marked selected.
            getChildAt(i).setSelected(getChildAt(i).getTag() == sku);
        }
        // select(null) still clears every item's selected state, but it is not reported.
        if (listener != null && sku != null) {
            listener.onSkuSelected(sku);
        }
    }
}
