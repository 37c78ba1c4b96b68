/*
 * Holds one fixed, unmodifiable list of lockable features, created once with the class, and looks
 * items up by key. Among them only lock_dawn_theme is highlighted.
 */
package app.common;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The features that an ad unlocks.
 */
public class LockThemeManager {

    private static final LockThemeManager instance = new LockThemeManager();

    // The unlock page shows the first five in the order dawn, summer, theme, SMB2, nomedia
    // (UnlockEntryAdapter.reorderItems).
    private final List<LockThemeItem> items = Collections.unmodifiableList(Arrays.asList(
            new LockThemeItem("lock_nomedia", false),
            new LockThemeItem("lock_theme", false),
            new LockThemeItem("lock_SMB2", false),
            new LockThemeItem("lock_summer_theme", false),
            new LockThemeItem("lock_dawn_theme", true),
            new LockThemeItem("lock_realtimemonitor", false)));

    public static LockThemeManager getInstance() {
        return instance;
    }

    public List<LockThemeItem> getAllItems() {
        return items;
    }

    /** The item of a key; null when no feature has that key. */
    public LockThemeItem getItem(String key) {
        // A linear scan in list order; a null or unknown key matches nothing and returns null.
        for (LockThemeItem item : items) {
            if (item.key.equals(key)) {
                return item;
            }
        }
        return null;
    }
}
