/*
 * Stand-in for the rewarded-video ad network, a host the app cannot reach here. It "plays" a
 * placeholder: a dialog saying that an ad plays, whose Close button reports that the ad was
 * watched. Leaving it with Back earns nothing. One ad plays at a time.
 */
package com.pelvorix.ads;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.file.es.explorer.cleaner.manager.R;

public class RewardedAd {

    public interface Listener {
        void onRewarded();
    }

    private static Dialog playing;

    /** Whether an ad can play now. */
    public static boolean isReady() {
        return playing == null || !playing.isShowing();
    }

    public static void show(Context context, final Listener listener) {
        playing = new AlertDialog.Builder(context)
                .setMessage(R.string.rewarded_ad_placeholder)
                .setPositiveButton(R.string.rewarded_ad_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onRewarded();
                    }
                })
                .show();
    }
}
