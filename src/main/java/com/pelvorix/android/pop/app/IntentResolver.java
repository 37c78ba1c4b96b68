/*
 * Builds intents that hand a local file to another app: a view intent typed by the file's
 * extension, and an install intent for a package file. Both turn the path into a content URI of
 * the app's provider, named by the package name plus ".fileprovider", and grant the receiving app
 * read access to that URI.
 */
package com.pelvorix.android.pop.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

public class IntentResolver {

    /** A VIEW intent for a local file, its type taken from its extension; null for no file. */
    public static Intent getOpenIntent(Context context, String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        String name = file.getName();
        // Everything after the last dot, in lower case; with no dot, lastIndexOf gives -1, so the
        // whole name is used, e.g. "README" looks up "readme".
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type != null ? type : "*/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /** Asks the package installer to install the package file. */
    public static Intent getInstallIntent(Context context, String path) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
