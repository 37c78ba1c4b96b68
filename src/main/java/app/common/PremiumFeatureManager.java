package app.common;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The user's premium state and who listens to it.
 */
public class PremiumFeatureManager {

    private static final PremiumFeatureManager instance = new PremiumFeatureManager();
    private final List<PremiumListener> listeners = new CopyOnWriteArrayList<>();

    public static PremiumFeatureManager getInstance() {
        return instance;
    }

    public void addListener(PremiumListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PremiumListener listener) {
        listeners.remove(listener);
    }

    /** No purchase is known to the app, so the user is not premium. */
    public boolean isPremium() {
        return false;
    }
}
