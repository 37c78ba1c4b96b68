/*
 * Holds the premium config's two SKU lists and free-try flags, which parseJson reads from the
 * config object. Each SKU keeps its id, price and period, and getDisplayPrice builds the text the
 * price is shown with.
 */
package com.pelvorix.android.pop.app.premium;

import android.text.TextUtils;

import app.common.PremiumStatus;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.FexApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The premium config: the normal and the plus SKUs on sale and whether each offers a free try.
 */
public class PremiumInfo extends PremiumStatus {
    public List<PremiumSku> normalSkus = new ArrayList<>();
    public List<PremiumSku> plusSkus = new ArrayList<>();
    public boolean normalFreeTry;
    public boolean plusFreeTry;

    /**
     * Every field is replaced on each parse; a missing array gives an empty list and a missing
     * flag gives false.
     */
    @Override
    public void parseJson(JSONObject object) {
        normalSkus = parseSkus(object.optJSONArray("normal_skus"));
        plusSkus = parseSkus(object.optJSONArray("plus_skus"));
        normalFreeTry = object.optBoolean("normal_free_try");
        plusFreeTry = object.optBoolean("plus_free_try");
    }

    private static List<PremiumSku> parseSkus(JSONArray array) {
        List<PremiumSku> skus = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            // An entry without an id or a price cannot be sold.
            if (object != null && object.has("sku_id") && object.has("price")) {
                PremiumSku sku = new PremiumSku();
                sku.productId = object.optString("sku_id");
                sku.price = object.optString("price");
                // A missing period becomes an empty string, which getDisplayPrice treats as a
                // one-time product.
                sku.period = object.optString("period");
                skus.add(sku);
            }
        }
        return skus;
    }

    public static class PremiumSku {
        public String productId;
        public String price;
        /** Months one payment covers: "1" or "12"; empty for a one-time product. */
        public String period;

        public String getDisplayPrice() {
            if (TextUtils.isEmpty(period)) {
                return price;
            }
            // Any non-empty period other than "1" shows as yearly. For example, period "12" with
            // price "9.99" formats premium_price_per_year with "9.99" as its argument.
            int format = "1".equals(period) ? R.string.premium_price_per_month : R.string.premium_price_per_year;
            return FexApplication.getInstance().getString(format, price);
        }
    }
}
