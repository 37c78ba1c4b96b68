package app.common;

import android.app.Activity;
import android.content.Context;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.AppConfig;
import com.pelvorix.android.ui.topclassify.ClassifyFolder;
import com.pelvorix.android.util.PathUtils;

import java.util.List;

/**
 * The segments of an address bar: for a page path such as filesend://2, or for a folder (its
 * storage, then each folder below).
 */
public class AddressBarPaths {

    /** Adds the path of each segment to paths and its name to names, the root first. */
    public static void buildPaths(Context context, String path, List<String> paths, List<String> names) {
        int start = path.indexOf("://") + 3;
        String current = path.substring(0, start);
        boolean fileSend = PathUtils.isFileSendRoot(current);
        paths.add(current);
        names.add(fileSend ? context.getString(R.string.sender_title) : current);
        for (String segment : path.substring(start).split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            current += (current.endsWith("/") ? "" : "/") + segment;
            paths.add(current);
            // The sender page's segment is the category number.
            names.add(fileSend ? context.getString(ClassifyFolder.TITLES[Integer.parseInt(segment) - 1]) : segment);
        }
    }

    /** Fills names (as shown) and paths (where each segment leads), one entry per segment. */
    public static void build(Activity activity, String path, List<String> names, List<String> paths) {
        String root = "/";
        for (String storage : PathUtils.getStoragePaths()) {
            // Matching storage + "/" keeps /storage/ab from counting as inside /storage/a. With no
            // match the root stays "/".
            if (PathUtils.isSamePath(storage, path) || path.startsWith(storage + "/")) {
                root = storage;
            }
        }
        names.add(AppConfig.getStorageName(root));
        paths.add(root);
        String current = root;
        for (String name : path.substring(root.length()).split("/")) {
            if (!name.isEmpty()) {
                current = current + "/" + name;
                names.add(name);
                paths.add(current);
            }
        }
    }
}
