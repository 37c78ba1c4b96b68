/*
 * Root entry for pages that are not disk folders, named by its own path. Category paths are handed
 * to the category entry from FileSystemManager, app paths to the app list, and anything else lists
 * as empty.
 */
package com.pelvorix.fs;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.view.utils.AppCategoryUtils;
import com.pelvorix.android.util.PathUtils;

import java.util.List;

/**
 * The root of a page that is not a folder on disk, such as the home page. A category path lists
 * its files, an app manager path its apps.
 */
public class LogRootFolder extends FileEntry {

    public LogRootFolder(String path) {
        super(path, path, FileType.DIRECTORY);
    }

    @Override
    public List<FileEntry> listFiles(FileFilter filter) throws FileSystemException {
        if (FileSystemManager.isCategoryPath(path)) {
            // getFileEntry returns a CategoryEntry for this path, so this lists the category's
            // files with the same filter.
            return FileSystemManager.getFileEntry(path).listFiles(filter);
        }
        if (PathUtils.isApp(path)) {
            // The filter is not applied to app lists.
            return AppCategoryUtils.listApps(FexApplication.getInstance(), path);
        }
        return super.listFiles(filter);
    }
}
