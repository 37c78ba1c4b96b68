/*
 * Reads the smallest screen width in dp, which does not change when the screen rotates.
 */
package com.pelvorix.android.ui.navigation;

import android.content.Context;

public class NavigationUtils {

    /** Phones (narrower than 600 dp) get the phone screens; tablets get their own. */
    public static boolean isPhoneLayout(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp < 600;
    }
}
