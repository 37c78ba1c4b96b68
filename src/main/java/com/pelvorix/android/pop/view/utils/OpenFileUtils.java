/*
 * Opens a file in another app. openInternally builds a view intent from the file's extension and
 * shares the file through the app's FileProvider; openWithIntent starts an intent that is already
 * built. Both show a short toast instead of failing when no app can handle the intent.
 */
package com.pelvorix.android.pop.view.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.file.es.explorer.cleaner.manager.R;

import java.io.File;
import java.util.Locale;

public class OpenFileUtils {

    /** Hands a file to the app that views its type, the type taken from its extension. */
    public static void openInternally(Activity activity, String path) {
        File file = new File(path);
        String name = file.getName();
        // With no dot, lastIndexOf gives -1, so the whole name is taken as the extension;
        // "Photo.JPG" gives "jpg".
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        // The authority must be the package name plus ".fileprovider", as declared for the
        // provider; a file outside the provider's configured paths makes this throw.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type != null ? type : "*/*");
        // Lets the receiving app read the content URI without storage permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.no_app_to_open, Toast.LENGTH_SHORT).show();
        }
    }

    /** Starts an intent made for a file; a toast says so when no app takes it. */
    public static void openWithIntent(Activity activity, Intent intent, String path) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.no_app_to_open, Toast.LENGTH_SHORT).show();
        }
    }
}
