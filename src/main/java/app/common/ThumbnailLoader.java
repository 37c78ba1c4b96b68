package app.common;

import android.widget.ImageView;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.fs.FileEntry;

/**
 * The icons of listed files.
 */
public class ThumbnailLoader {

    public static void loadIcon(FileEntry entry, ImageView view) {
        view.setImageResource(entry.getFileType().isDir() ? R.drawable.ic_folder : R.drawable.ic_file);
    }
}
