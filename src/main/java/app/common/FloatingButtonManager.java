/*
 * One shared instance keeps the finder filter as five groups of checkable cells: time, size, type,
 * app folder and extra options. show picks the storage root under the current explorer path,
 * copies every cell's checked flag into saved and opens FinderPopup. cancel puts that copy back by
 * position, reset unchecks everything, and confirm keeps the choices. Both cancel and confirm
 * notify the registered listener. Because saved is matched by position, the groups and their cells
 * must keep the same order between show and cancel.
 */
package app.common;

import android.app.Activity;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.StoragePaths;
import com.pelvorix.android.pop.app.finder.data.FinderGroupData;
import com.pelvorix.android.pop.app.finder.data.FinderGroupData.GroupType;
import com.pelvorix.android.pop.app.finder.data.FinderItemData;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.util.PathUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Opens the finder's filter sheet (FinderPopup) from a page's floating button and keeps the
 * filter the user chose. Cancel puts back the choices as they were when the sheet opened; OK
 * keeps them for the finder:// page, which lists the matches on the storage the sheet was opened
 * from.
 */
public class FloatingButtonManager {

    public interface FloatingButtonListener {
        void onFinderClosed();
    }

    /**
     * These are the first values of the last group's cells, which isOptionChecked compares
     * against.
     */
    public static final String OPTION_FOLDERS = "folders";
    public static final String OPTION_HIDDEN = "hidden";
    /**
     * MB is 1024 × 1024 = 1,048,576, so the small size cell is built with 102,400 and 1,048,576.
     */
    private static final long KB = 1024;
    private static final long MB = KB * KB;
    /**
     * Created eagerly and kept for the life of the process, so the filter's state outlives any
     * single activity.
     */
    private static final FloatingButtonManager INSTANCE = new FloatingButtonManager();

    /**
     * Built once, so the checked and enabled flags of these cells carry over from one show to the
     * next. The Additional group must stay last, because isOptionChecked reads only the last
     * group.
     */
    private final List<FinderGroupData> groups = Arrays.asList(
            new FinderGroupData(GroupType.Time, R.string.finder_group_time, 2,
                    new FinderItemData(R.string.finder_time_today, 0, 0),
                    new FinderItemData(R.string.finder_time_week, 7, 0),
                    new FinderItemData(R.string.finder_time_month, 30, 0),
                    new FinderItemData(R.string.finder_time_year, 365, 0)),
            new FinderGroupData(GroupType.Size, R.string.finder_group_size, 3,
                    new FinderItemData(R.string.finder_size_tiny, 0, 100 * KB),
                    new FinderItemData(R.string.finder_size_small, 100 * KB, MB),
                    new FinderItemData(R.string.finder_size_medium, MB, 10 * MB),
                    new FinderItemData(R.string.finder_size_large, 10 * MB, 100 * MB),
                    new FinderItemData(R.string.finder_size_huge, 100 * MB, Long.MAX_VALUE)),
            new FinderGroupData(GroupType.Type, R.string.finder_group_type, 3,
                    new FinderItemData(R.string.category_pic, 0, 0, "pic://"),
                    new FinderItemData(R.string.category_music, 0, 0, "music://"),
                    new FinderItemData(R.string.category_video, 0, 0, "video://"),
                    new FinderItemData(R.string.category_book, 0, 0, "book://"),
                    new FinderItemData(R.string.category_apk, 0, 0, "apk://")),
            new FinderGroupData(GroupType.AppCreated, R.string.finder_group_app, 2,
                    new FinderItemData(R.string.finder_app_camera, 0, 0, "DCIM/Camera"),
                    new FinderItemData(R.string.finder_app_screenshots, 0, 0, "Pictures/Screenshots", "DCIM/Screenshots"),
                    new FinderItemData(R.string.finder_app_download, 0, 0, "Download"),
                    new FinderItemData(R.string.finder_app_bluetooth, 0, 0, "Bluetooth", "Download/Bluetooth")),
            new FinderGroupData(GroupType.Additional, R.string.finder_group_more, 2,
                    new FinderItemData(R.string.finder_option_folders, 0, 0, OPTION_FOLDERS),
                    new FinderItemData(R.string.finder_option_hidden, 0, 0, OPTION_HIDDEN)));
    /** The checked state of every cell when the sheet opened, in group order. */
    private final List<Boolean> saved = new ArrayList<>();
    /**
     * Reused while show is called from the same activity, and rebuilt for a different one.
     */
    private FinderPopup popup;
    private Activity popupActivity;
    private FloatingButtonListener listener;
    /**
     * Keeps the last root matched, so a show from a path under no storage root leaves the previous
     * value.
     */
    private String storagePath;

    public static FloatingButtonManager getInstance() {
        return INSTANCE;
    }

    public void register(FloatingButtonListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        // Only FileExplorerActivity supplies a current path; any other activity gives null.
        String path = activity instanceof FileExplorerActivity ? ((FileExplorerActivity) activity).getCurrentPath() : null;
        for (String root : PathUtils.getStoragePaths()) {
            // isSamePath catches the root itself, and the "/" suffix stops "/storage/a" from
            // matching "/storage/ab/x". When several roots match, the last one in the list wins.
            if (PathUtils.isLocalPath(path) && (PathUtils.isSamePath(root, path) || path.startsWith(root + "/"))) {
                storagePath = root;
            }
        }
        if (popup == null || popupActivity != activity) {
            popup = new FinderPopup(activity);
            popupActivity = activity;
        }
        // Takes a fresh copy on every show, so cancel returns to the state at the most recent
        // opening, not the first.
        saved.clear();
        for (FinderGroupData group : groups) {
            for (FinderItemData item : group.getItems()) {
                saved.add(item.checked);
            }
        }
        popup.setGroups(groups);
        popup.show(activity.getWindow().getDecorView());
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    public void hide() {
        cancel();
    }

    /** Closes the sheet and puts back the choices it opened with. */
    public void cancel() {
        int i = 0;
        for (FinderGroupData group : groups) {
            for (FinderItemData item : group.getItems()) {
                // The i < size check leaves a cell unchecked when saved has no entry for it, for
                // example before any show. Because of the &&, i advances only while entries
                // remain.
                item.checked = i < saved.size() && saved.get(i++);
            }
        }
        // Brings the Type cells' enabled flags back in line with the restored folders option.
        onAdditionalGroupChanged();
        if (popup != null) {
            popup.dismiss();
        }
        onClosed();
    }

    public void reset() {
        for (FinderGroupData group : groups) {
            for (FinderItemData item : group.getItems()) {
                item.checked = false;
            }
        }
        onAdditionalGroupChanged();
        // popup is used here without a null check, so reset needs a show to have run first.
        popup.setGroups(groups);
    }

    /** Keeps the choices; FinderPopup then closes itself and opens the finder page. */
    public void confirm() {
        onClosed();
    }

    /** Folders have no type, so the Type cells take no part while folders are looked for. */
    public void onAdditionalGroupChanged() {
        // With folders checked, every Type cell is disabled, and unchecking folders enables them
        // again. The checked flags of the Type cells are left as they were.
        boolean folders = isOptionChecked(OPTION_FOLDERS);
        for (FinderGroupData group : groups) {
            if (group.type == GroupType.Type) {
                for (FinderItemData item : group.getItems()) {
                    item.enabled = !folders;
                }
            }
        }
    }

    public boolean isOptionChecked(String option) {
        // Reads only the last group and each cell's first value, so a cell counts only when it is
        // checked and its first value equals the option.
        for (FinderItemData item : groups.get(groups.size() - 1).getItems()) {
            if (item.checked && option.equals(item.values[0])) {
                return true;
            }
        }
        return false;
    }

    public List<FinderGroupData> getGroups() {
        return groups;
    }

    /** The root of the storage whose files the finder page lists. */
    public String getStoragePath() {
        // Falls back to the internal storage until a show has matched a root.
        return storagePath == null ? StoragePaths.getInternalPath() : storagePath;
    }

    public void release() {
        // cancel runs before listener is cleared, so an open sheet gets its choices restored and
        // the listener hears of the close.
        if (isShowing()) {
            cancel();
        }
        popup = null;
        listener = null;
    }

    private void onClosed() {
        if (listener != null) {
            listener.onFinderClosed();
        }
    }
}
