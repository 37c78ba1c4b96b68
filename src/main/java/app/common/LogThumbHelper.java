/*
 * Maps a type name to a drawable. The directory type's name gives the folder icon; any other name
 * is read as a FileUtils type number, where image, audio and video get their category icons and
 * anything else gets the unknown-file icon. getIconPath gives the path whose thumbnail stands for
 * an entry.
 */
package app.common;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.fs.FileEntry;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.fs.FileType;

/**
 * The icon for a kind of file, by type name: a folder, or one of FileUtils' file types.
 */
public class LogThumbHelper {

    private static Context context;

    /**
     * Calling this is optional; until it is called, icons load through the application instance.
     */
    public static void init(Context ctx) {
        context = ctx;
    }

    public static Drawable getIconByType(String type) {
        int icon;
        if (FileType.DIRECTORY.getName().equals(type)) {
            icon = R.drawable.format_folder;
        } else {
            // A type that is neither the directory name nor an integer string makes parseInt throw
            // NumberFormatException.
            switch (Integer.parseInt(type)) {
                case FileUtils.TYPE_IMAGE:
                    icon = R.drawable.ic_classify_pic;
                    break;
                case FileUtils.TYPE_AUDIO:
                    icon = R.drawable.ic_classify_music;
                    break;
                case FileUtils.TYPE_VIDEO:
                    icon = R.drawable.ic_classify_video;
                    break;
                default:
                    icon = R.drawable.format_unkown;
                    break;
            }
        }
        // Passing a null theme loads the drawable without theme attributes.
        return (context != null ? context : FexApplication.getInstance()).getResources().getDrawable(icon, null);
    }

    /** The file whose picture stands for the entry; null for a folder, which has none. */
    public static String getIconPath(FileEntry entry) {
        return entry.getFileType().isDir() ? null : entry.getAbsolutePath();
    }
}
