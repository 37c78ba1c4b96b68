/*
 * Holds a one-time product's id, price and discount; its display price is the stored price string
 * unchanged.
 */
package com.pelvorix.android.pop.app.premium;

/**
 * Products sold once rather than by subscription.
 */
public class PremiumProducts {

    public static class OneTimeSku {
        public String productId;
        public String price;
        public String discount;

        public String getDisplayPrice() {
            return price;
        }
    }
}
