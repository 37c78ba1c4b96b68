/*
 * Stand-in for the app store's billing service, a host this app cannot reach. It keeps what was
 * bought through it. The store takes no payment, so a purchase ends unpaid and restoring finds
 * nothing; only a test's own call to setAcceptsPayment lets payments through.
 */
package com.pelvorix.android.billing;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class StoreClient {

    public interface PurchaseCallback {
        void onPurchaseResult(boolean paid);
    }

    public interface QueryCallback {
        void onPurchases(List<String> productIds);
    }

    private static final StoreClient instance = new StoreClient();
    private final Set<String> owned = new LinkedHashSet<>();
    private boolean acceptsPayment;

    public static StoreClient getInstance() {
        return instance;
    }

    /** For tests: whether payments go through; turning them off also forgets what was bought. */
    public synchronized void setAcceptsPayment(boolean accepts) {
        acceptsPayment = accepts;
        if (!accepts) {
            owned.clear();
        }
    }

    public synchronized void purchase(Activity activity, String productId, PurchaseCallback callback) {
        boolean paid = acceptsPayment && activity != null && productId != null;
        if (paid) {
            owned.add(productId);
        }
        callback.onPurchaseResult(paid);
    }

    public synchronized void queryPurchases(QueryCallback callback) {
        callback.onPurchases(new ArrayList<>(owned));
    }
}
