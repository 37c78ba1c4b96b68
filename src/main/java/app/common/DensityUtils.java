/*
 * Screen and drawing helpers: the screen size fixed at class load, dp-to-pixel conversion,
 * tinting, and view snapshots.
 */
package app.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;

public class DensityUtils {

    /** The screen's size in pixels as held upright: the width is the shorter side. */
    public static int screenWidth;
    public static int screenHeight;

    static {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // Read once from the system metrics at class load and sorted by length, so the values are
        // the same in either orientation.
        screenWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
        screenHeight = Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 10 dp at density 1.5 gives 15 px, and 1 dp at 2.625 gives 3
        // px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** A copy of a drawable painted in one colour. */
    public static Drawable tintDrawable(Drawable drawable, int color) {
        // mutate keeps the tint from reaching other drawables that share the same constant state,
        // such as other uses of one resource.
        Drawable tinted = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(tinted, color);
        return tinted;
    }

    /** A picture of the view as it is drawn now; null while it has no size. */
    public static Bitmap fromView(View view) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        // ARGB_8888 takes four bytes per pixel, so a 1080 by 1920 view needs about 8 MB.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
