package app.common;

/**
 * A feature that stays locked until the user unlocks it, named by its key.
 */
public class LockThemeItem {
    public final String key;

    public LockThemeItem(String key) {
        this.key = key;
    }
}
