/*
 * A directory entry for one category of the sender page. Its path is the file-send scheme followed
 * by the category number, so category 2 gets FILE_SEND_SCHEME + "2", and its title is
 * TITLES[category - 1].
 */
package com.pelvorix.android.ui.topclassify;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.FileEntry;
import com.pelvorix.fs.FileType;

/**
 * A category page of the sender page (filesend://N): the transferred files of one kind, 1 apps,
 * 2 pictures, 3 music, 4 videos, 5 other files and folders.
 */
public class ClassifyFolder extends FileEntry {

    /** The names of categories 1 to 5. */
    public static final int[] TITLES = {R.string.category_apk, R.string.category_pic, R.string.category_music,
            R.string.category_video, R.string.sender_category_other};

    /**
     * Expected to be 1 to 5, since TITLES has five entries indexed from category 1.
     */
    private final int category;

    public ClassifyFolder(int category, String name) {
        // The path is built by joining the scheme and the number as strings.
        super(PathUtils.FILE_SEND_SCHEME + category, name, FileType.DIRECTORY);
        this.category = category;
    }

    public int getCategory() {
        return category;
    }
}
