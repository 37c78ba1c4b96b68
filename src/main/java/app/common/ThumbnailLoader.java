package app.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.pelvorix.android.util.DeviceChecks;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.util.TaskScheduler;
import com.pelvorix.fs.FileEntry;
import com.pelvorix.fs.FileType;

/**
 * Puts the icon of an entry into an image view: the icon of its type at once and, for a picture,
 * a small copy of the picture decoded in the background.
 */
public class ThumbnailLoader {

    private static final int THUMB_SIZE = 160;

    public static void loadIcon(FileEntry entry, ImageView view) {
        loadIconWithPath(LogThumbHelper.getIconPath(entry), view, entry);
    }

    /** path is the file to take the picture from, or null for the type icon alone. */
    public static void loadIconWithPath(String path, ImageView view, FileEntry entry) {
        String type = entry.getFileType().isDir() ? FileType.DIRECTORY.getName()
                : String.valueOf(FileUtils.getFileType(entry.getName()));
        view.setImageDrawable(LogThumbHelper.getIconByType(type));
        view.setTag(path);
        if (path != null && FileUtils.getFileType(path) == FileUtils.TYPE_IMAGE) {
            decode(path, view);
        }
    }

    /** Shows defaultRes until the picture is decoded; crop fills the view with it. */
    public static void loadThumbnail(String path, ImageView view, FileEntry entry, int defaultRes, boolean crop) {
        view.setImageResource(defaultRes);
        view.setScaleType(crop ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        view.setTag(path);
        decode(path, view);
    }

    private static void decode(final String path, final ImageView view) {
        TaskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / THUMB_SIZE);
                options.inJustDecodeBounds = false;
                final Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                DeviceChecks.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A recycled view may show another file by now.
                        if (bitmap != null && path.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }
}
