/*
 * Loads picture previews into image views on worker threads through two paths. The instance's load
 * caches up to 64 bitmaps decoded at about 96 pixels and queues its work while paused. The static
 * helpers first show a type icon or placeholder and decode at about 160 pixels without a cache.
 * Both paths tag the view with the path and set the picture on the main thread only if the tag
 * still matches, so a reused row never shows a stale file.
 */
package app.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.util.DeviceChecks;
import com.pelvorix.android.util.TaskScheduler;
import com.pelvorix.fs.FileEntry;
import com.pelvorix.fs.FileType;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes small previews of picture files off the main thread. While paused (a list flinging),
 * requests wait and run on resume.
 */
public class ThumbnailLoader {

    private static final int THUMB_SIZE = 160;
    private static final ThumbnailLoader instance = new ThumbnailLoader();
    private static final int SIZE = 96;
    /**
     * LruCache counts entries here, since sizeOf is not overridden: the 65th picture evicts the
     * least recently used.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<>(64);
    private final List<Runnable> waiting = new ArrayList<>();
    private boolean paused;

    public static ThumbnailLoader getInstance() {
        return instance;
    }

    public static void loadIcon(FileEntry entry, ImageView view) {
        loadIconWithPath(LogThumbHelper.getIconPath(entry), view, entry);
    }

    /** path is the file to take the picture from, or null for the type icon alone. */
    public static void loadIconWithPath(String path, ImageView view, FileEntry entry) {
        // A folder gets the directory icon; any other entry gets the icon for its numeric file
        // type written as text.
        String type = entry.getFileType().isDir() ? FileType.DIRECTORY.getName()
                : String.valueOf(FileUtils.getFileType(entry.getName()));
        view.setImageDrawable(LogThumbHelper.getIconByType(type));
        view.setTag(path);
        // The type icon stays when there is no path or the path is not a picture; otherwise the
        // preview replaces it once decoded.
        if (path != null && FileUtils.getFileType(path) == FileUtils.TYPE_IMAGE) {
            decodeInto(path, view);
        }
    }

    /** Shows defaultRes until the picture is decoded; crop fills the view with it. */
    public static void loadThumbnail(String path, ImageView view, FileEntry entry, int defaultRes, boolean crop) {
        view.setImageResource(defaultRes);
        view.setScaleType(crop ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        view.setTag(path);
        decodeInto(path, view);
    }

    /** Shows the picture's preview in the view once decoded; the view keeps its image otherwise. */
    public void load(final String path, final ImageView view) {
        // The tag is set before the cache check, so a decode still running for this view's
        // previous path sees a different tag and leaves the view alone.
        view.setTag(path);
        Bitmap cached = cache.get(path);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        // The job only hands decoding to a worker, so it can wait in the queue while paused and
        // still cost little when it finally runs.
        Runnable job = new Runnable() {
            @Override
            public void run() {
                TaskScheduler.execute(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap bitmap = decode(path);
                        // A file that cannot be read or decoded is not cached; the view keeps its
                        // image and the next load tries again.
                        if (bitmap == null) {
                            return;
                        }
                        cache.put(path, bitmap);
                        DeviceChecks.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (path.equals(view.getTag())) {
                                    view.setImageBitmap(bitmap);
                                }
                            }
                        });
                    }
                });
            }
        };
        if (paused) {
            waiting.add(job);
        } else {
            job.run();
        }
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused) {
            // Queued jobs run in request order; views whose tag has changed since simply ignore
            // their result.
            for (Runnable job : waiting) {
                job.run();
            }
            waiting.clear();
        }
    }

    private static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(path, options);
        // The first pass reads only the size. The sample factor divides the shorter side by 96: a
        // 1920×1080 picture gives 1080 / 96 = 11. A picture smaller than 96 gives 0, which is
        // raised to 1 so it is decoded at full size.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / SIZE);
        options.inJustDecodeBounds = false;
        return decode(path, options);
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            // An unreadable file gives null, which the caller treats as no picture.
            return null;
        }
    }

    private static void decodeInto(final String path, final ImageView view) {
        TaskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                // Same sizing as decode, but for 160 pixels: 1080 / 160 = 6.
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
