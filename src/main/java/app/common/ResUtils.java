/*
 * Looks up a string resource through the application instance, for callers that have no Context.
 */
package app.common;

import com.pelvorix.android.pop.FexApplication;

public class ResUtils {

    public static String getString(int resId) {
        return FexApplication.getInstance().getString(resId);
    }
}
