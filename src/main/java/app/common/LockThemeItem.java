/*
 * Reads and writes a feature's unlock flag in AppSettings2 under the key plus _unlocked, as in
 * lock_theme_unlocked. The flag is false until setUnlocked is called.
 */
package app.common;

import com.pelvorix.android.pop.AppSettings2;

/**
 * A feature that stays locked until the user unlocks it, named by its key. Once unlocked (by
 * watching an ad) it stays unlocked: the state is kept in AppSettings2 under the key.
 */
public class LockThemeItem {
    public final String key;
    private final boolean highlighted;

    public LockThemeItem(String key, boolean highlighted) {
        this.key = key;
        this.highlighted = highlighted;
    }

    public String getKey() {
        return key;
    }

    public boolean isUnlocked() {
        return AppSettings2.getInstance().getBoolean(key + "_unlocked", false);
    }

    /** Still locked: an ad unlocks it. */
    public boolean isAdLocked() {
        return !isUnlocked();
    }

    /** The newest feature, pointed out to the user. */
    public boolean isHighlighted() {
        return highlighted;
    }

    /**
     * Nothing in this class sets the flag back to false, so an unlocked item stays unlocked.
     */
    public void setUnlocked() {
        AppSettings2.getInstance().putBoolean(key + "_unlocked", true);
    }
}
