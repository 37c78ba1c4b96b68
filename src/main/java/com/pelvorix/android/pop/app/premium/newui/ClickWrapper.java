/*
 * Forwards a click to the wrapped listener only when at least 800 ms have passed since the last
 * click it forwarded.
 */
package com.pelvorix.android.pop.app.premium.newui;

import android.os.SystemClock;
import android.view.View;

/**
 * Passes a click on unless it follows the last one too closely (a double tap pays once).
 */
public class ClickWrapper implements View.OnClickListener {

    private static final long MIN_INTERVAL = 800;
    private final View.OnClickListener listener;
    private long lastClick;

    public ClickWrapper(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // elapsedRealtime does not jump with wall-clock changes, and a lastClick of 0 means no
        // click yet. Only forwarded clicks reset the timer. For example, clicks at 1000, 1500 and
        // 1900 ms forward the first and the third: 500 < 800, but 900 is not.
        if (lastClick != 0 && now - lastClick < MIN_INTERVAL) {
            return;
        }
        lastClick = now;
        listener.onClick(v);
    }
}
