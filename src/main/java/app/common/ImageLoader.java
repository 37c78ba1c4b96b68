/*
 * Shows an image from a URL in an ImageView. A cache hit is set at once; otherwise a placeholder
 * is shown and the bitmap is fetched and decoded on a two-thread pool, cached, then set on the UI
 * thread. The view's tag holds the URL it last asked for, so a late result for a recycled view is
 * dropped.
 */
package app.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import com.pelvorix.android.util.DeviceChecks;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches images by URL on a background thread and keeps them in a memory cache.
 */
public class ImageLoader {

    /**
     * LruCache counts entries here because sizeOf is not overridden, so it holds at most 16
     * bitmaps whatever their size.
     */
    private static final LruCache<String, Bitmap> cache = new LruCache<>(16);
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);

    public static void displayImage(final ImageView view, final String url, int placeholderRes) {
        Bitmap cached = cache.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        view.setImageResource(placeholderRes);
        view.setTag(url);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                if (bitmap == null) {
                    return;
                }
                DeviceChecks.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /** Fetches an image into the cache ahead of its showing. */
    public static void preload(final String url) {
        if (cache.get(url) != null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                load(url);
            }
        });
    }

    /**
     * Any failure, from a bad URL to an undecodable stream, yields null and caches nothing. A
     * success is cached even when only preload asked for it.
     */
    private static Bitmap load(String url) {
        try (InputStream in = new URL(url).openStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null) {
                cache.put(url, bitmap);
            }
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }
}
