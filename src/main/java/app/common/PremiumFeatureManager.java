/*
 * Keeps, in one shared instance, the set of product ids the store reports as owned, and answers
 * the premium questions from that set. restorePurchases replaces the set with the store's answer,
 * marks the manager ready and runs the tasks queued by runWhenReady. purchase adds a product on a
 * paid result. Both report changes to the two listener lists through notifyChanged.
 */
package app.common;

import android.widget.Toast;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.billing.StoreClient;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.statistics.StatisticsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The user's premium state, which is what the store says the user owns, and who listens to it.
 * Product ids name what they sell: "..._plus_..." subscriptions hold every feature, and
 * "..._onetime..." products are bought once and end with the features they add
 * (e.g. premium_onetime_autobackup).
 */
public class PremiumFeatureManager {

    private static final PremiumFeatureManager instance = new PremiumFeatureManager();
    /**
     * Copy-on-write lists let a listener remove itself while it is being notified.
     */
    private final List<PremiumListener> listeners = new CopyOnWriteArrayList<>();
    private final List<StateChangeListener> stateListeners = new CopyOnWriteArrayList<>();
    private final Set<String> owned = new HashSet<>();
    /**
     * Holds the tasks waiting for a store answer; each answer empties it.
     */
    private final List<Runnable> pending = new ArrayList<>();
    /**
     * Becomes true once any query answers and is never reset.
     */
    private boolean ready;

    public static PremiumFeatureManager getInstance() {
        return instance;
    }

    public void addListener(PremiumListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PremiumListener listener) {
        listeners.remove(listener);
    }

    public void addListener(StateChangeListener listener) {
        stateListeners.add(listener);
    }

    public void removeListener(StateChangeListener listener) {
        stateListeners.remove(listener);
    }

    public static boolean isInAppSku(String skuId) {
        return skuId != null && skuId.contains("onetime");
    }

    /** Runs the task once the store has said what the user owns. */
    public void runWhenReady(Runnable task) {
        if (ready) {
            task.run();
            return;
        }
        pending.add(task);
        // Only the first queued task starts a query, and later tasks wait for that same answer. If
        // no answer comes, the tasks stay queued.
        if (pending.size() == 1) {
            restorePurchases(false, null);
        }
    }

    public boolean isPremium() {
        // Any owned product counts, whether subscription or one-time.
        return !owned.isEmpty();
    }

    public boolean isPlus() {
        for (String id : owned) {
            // This is a substring test, so any id containing "_plus" counts.
            if (id.contains("_plus")) {
                return true;
            }
        }
        return false;
    }

    public boolean isOneTimePurchase() {
        for (String id : owned) {
            if (isInAppSku(id)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasFeature(String feature) {
        // A plus subscription grants every feature before any id is checked.
        if (isPlus()) {
            return true;
        }
        for (String id : owned) {
            // Matches whole underscore-separated parts, so premium_onetime_autobackup has
            // autobackup but not backup.
            if (Arrays.asList(id.split("_")).contains(feature)) {
                return true;
            }
        }
        return false;
    }

    public void purchase(final PurchaseRequest request) {
        StoreClient.getInstance().purchase(request.activity, request.productId, new StoreClient.PurchaseCallback() {
            @Override
            public void onPurchaseResult(boolean paid) {
                StatisticsManager.getInstance().onEvent(paid ? "purchase_paid" : "purchase_unpaid",
                        request.productId + " " + request.requestCode);
                if (paid) {
                    // The product is added locally at once, without asking the store again.
                    owned.add(request.productId);
                    notifyChanged();
                } else {
                    toast(R.string.premium_purchase_unpaid);
                }
            }
        });
    }

    /** Asks the store what the user owns; showResult tells the user what was found. */
    public void restorePurchases(final boolean showResult, final Runnable callback) {
        StoreClient.getInstance().queryPurchases(new StoreClient.QueryCallback() {
            @Override
            public void onPurchases(List<String> productIds) {
                // The lists are compared as sets, so order and duplicates in the store's list do
                // not count as a change.
                boolean changed = !owned.equals(new HashSet<>(productIds));
                owned.clear();
                owned.addAll(productIds);
                ready = true;
                if (showResult) {
                    toast(productIds.isEmpty() ? R.string.premium_restore_none : R.string.premium_restore_done);
                }
                if (changed) {
                    notifyChanged();
                }
                // The queue is copied and cleared first, so it is empty while the tasks run; a
                // task that calls runWhenReady now runs at once, since ready is set.
                List<Runnable> tasks = new ArrayList<>(pending);
                pending.clear();
                for (Runnable task : tasks) {
                    task.run();
                }
                // The caller's callback runs after the queued tasks.
                if (callback != null) {
                    callback.run();
                }
            }
        });
    }

    private void notifyChanged() {
        boolean premium = isPremium();
        for (PremiumListener listener : listeners) {
            // The change flag is always true here; the state listeners get true first and the
            // premium flag second.
            listener.onPremiumChanged(premium, true);
        }
        for (StateChangeListener listener : stateListeners) {
            listener.onStateChanged(true, premium);
        }
    }

    private static void toast(int message) {
        // Uses the application context, so a toast can show without an activity.
        Toast.makeText(FexApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
    }
}
