/*
 * Data for one unlock card: a fixed key and texts the caller sets, plus three lock flags.
 */
package app.common;

/**
 * One card of the unlock page: a feature's key, its texts and its lock state when shown.
 */
public class UnlockItem {
    /**
     * Identifies the feature and cannot change after construction.
     */
    private final String key;
    private boolean highlighted;
    private boolean unlocked;
    private boolean adLocked;
    /**
     * Texts and icon are public fields that the caller fills in before the card is shown.
     */
    public CharSequence title;
    public CharSequence msg;
    public String buttonText;
    public int iconRes;

    public UnlockItem(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    public void setAdLocked(boolean adLocked) {
        this.adLocked = adLocked;
    }

    public boolean isAdLocked() {
        return adLocked;
    }
}
