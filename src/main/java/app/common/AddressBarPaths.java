package app.common;

import android.app.Activity;

import com.pelvorix.android.pop.AppConfig2;
import com.pelvorix.android.util.PathUtils;

import java.util.List;

/**
 * Splits a folder's path into the segments of an address bar: its storage, then each folder below.
 */
public class AddressBarPaths {

    /** Fills names (as shown) and paths (where each segment leads), one entry per segment. */
    public static void build(Activity activity, String path, List<String> names, List<String> paths) {
        String root = "/";
        for (String storage : PathUtils.getStoragePaths()) {
            if (PathUtils.isSamePath(storage, path) || path.startsWith(storage + "/")) {
                root = storage;
            }
        }
        names.add(AppConfig2.getStorageName(root));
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
