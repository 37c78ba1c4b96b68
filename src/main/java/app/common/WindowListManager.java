/*
 * Keeps the window list and the current index in static fields. Any instance, made anywhere, reads
 * and changes the same windows.
 */
package app.common;

import java.util.ArrayList;
import java.util.List;

/**
 * The explorer's windows and which one shows. Every instance sees the same windows.
 */
public class WindowListManager {

    public static final int MAX_WINDOWS = 12;

    /**
     * Static, so the list lives as long as the class is loaded, independent of any screen.
     */
    private static final List<WindowItem> items = new ArrayList<>();
    private static int currentIndex;

    public int getCount() {
        return items.size();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Not checked here: an index outside the list makes getCurrentItem throw.
     */
    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public WindowItem getItem(int index) {
        return items.get(index);
    }

    public WindowItem getCurrentItem() {
        // Throws when the list is empty or the index is out of range.
        return items.get(currentIndex);
    }

    public void add(WindowItem item) {
        items.add(item);
    }

    /** Removes a window; the one showing stays showing, or its neighbour takes its place. */
    public WindowItem remove(int index) {
        WindowItem item = items.remove(index);
        // With windows A, B, C showing C (2): removing A moves the index to 1, still C. Showing B
        // (1) and removing B keeps 1, now C. Showing C and removing C gives 1, which is B.
        // Removing the only window leaves 0 with an empty list.
        if (currentIndex > index || currentIndex >= items.size()) {
            currentIndex = Math.max(0, currentIndex - 1);
        }
        return item;
    }

    public void clear() {
        items.clear();
        currentIndex = 0;
    }
}
