/*
 * Makes and shows a Toast from a message or a string resource; the form without a context uses the
 * application instance.
 */
package com.pelvorix.android.ui.view;

import android.content.Context;
import android.widget.Toast;

import com.pelvorix.android.pop.FexApplication;

public class ToastUtils {

    public static void show(Context context, CharSequence message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    public static void show(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }

    /**
     * The application context lets a toast show where no activity is at hand.
     */
    public static void show(CharSequence message, int duration) {
        show(FexApplication.getInstance(), message, duration);
    }
}
