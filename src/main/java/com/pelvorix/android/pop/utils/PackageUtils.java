/*
 * Package lookups through the application's PackageManager, and store searches.
 */
package com.pelvorix.android.pop.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.pelvorix.android.biz.cards.cardfactory.CardLauncher;
import com.pelvorix.android.pop.FexApplication;

public class PackageUtils {

    public static boolean isAppInstalled(String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed.
            FexApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Searches the store for the value by a field such as "pname" (a package); its site without a store app. */
    public static void openMarket(Context context, String value, String field) {
        // With field "pname" and value "com.example.app" the query is
        // "search?q=pname:com.example.app", used first with the market scheme and otherwise under
        // the store's web address.
        String query = "search?q=" + field + ":" + value;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + query));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            // NEW_TASK lets a context that is not an activity start the store.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            CardLauncher.openUrl(context, "https://play.google.com/store/" + query);
        }
    }
}
