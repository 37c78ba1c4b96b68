/*
 * Opens a card's link inside the app or in another app, depending on the link.
 */
package com.pelvorix.android.biz.cards.cardfactory;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.app.BaseWebViewActivity;

/**
 * Opens what a card points at.
 */
public class CardLauncher {

    /**
     * A web page opens in the app's web page screen; a store page or another link goes to the app
     * that views it (the store, mail).
     */
    public static void openUrl(Context context, String url) {
        // Any scheme starting with "http", including "https", opens in the app's web page screen,
        // except Play store pages.
        if (url.startsWith("http") && !url.contains("://play.google.com/")) {
            BaseWebViewActivity.launch(context, url);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an activity requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no installed app handles the link, the user gets a short message instead of a
            // crash.
            Toast.makeText(context, R.string.no_app_to_open, Toast.LENGTH_SHORT).show();
        }
    }
}
