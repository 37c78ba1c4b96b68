/*
 * Carries what PremiumFeatureManager.purchase needs. A Builder fills it in; its setters write
 * straight into one request and return the builder for chaining.
 */
package app.common;

import android.app.Activity;
import android.os.Bundle;

import com.pelvorix.android.statistics.TraceRoute;

/**
 * One purchase the user asked for: the product, its type ("subs" or "inapp") and where it was
 * asked from (the request code is the page's source).
 */
public class PurchaseRequest {
    /**
     * The fields are package-private, so the manager reads them directly.
     */
    Activity activity;
    String productId;
    String type;
    int requestCode;
    String payload;
    TraceRoute traceRoute;
    /**
     * Holds int values keyed by string.
     */
    final Bundle extras = new Bundle();

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final PurchaseRequest request = new PurchaseRequest();

        public Builder withActivity(Activity activity) {
            request.activity = activity;
            return this;
        }

        public Builder withProductId(String productId) {
            request.productId = productId;
            return this;
        }

        public Builder withType(String type) {
            request.type = type;
            return this;
        }

        public Builder withRequestCode(int requestCode) {
            request.requestCode = requestCode;
            return this;
        }

        public Builder withPayload(String payload) {
            request.payload = payload;
            return this;
        }

        public Builder withTraceRoute(TraceRoute traceRoute) {
            request.traceRoute = traceRoute;
            return this;
        }

        public Builder withExtra(CharSequence key, int value) {
            // The key is stored by its string form.
            request.extras.putInt(key.toString(), value);
            return this;
        }

        public PurchaseRequest build() {
            // Returns the builder's single instance, so setters called after build still change
            // the request already returned.
            return request;
        }
    }
}
