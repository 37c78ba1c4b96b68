/*
 * Builds mailto URIs from the email string resource and hands them to CardLauncher.openUrl. The
 * feedback variant adds a subject from a string resource, URI-encoded so spaces and symbols
 * survive in the query.
 */
package com.pelvorix.android.util;

import android.content.Context;
import android.net.Uri;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.biz.cards.cardfactory.CardLauncher;

/**
 * Opens the app's contact links: a mail to its support address.
 */
public class LinkOpener {

    public static void open(Context context) {
        CardLauncher.openUrl(context, "mailto:" + context.getString(R.string.email));
    }

    /** A mail to the support address with a feedback subject. */
    public static void openFeedback(Context context) {
        CardLauncher.openUrl(context, "mailto:" + context.getString(R.string.email) + "?subject="
                + Uri.encode(context.getString(R.string.about_feedback)));
    }
}
