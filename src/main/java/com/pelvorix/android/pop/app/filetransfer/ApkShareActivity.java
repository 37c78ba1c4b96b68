/*
 * Shares this app's installed APK through the system chooser, then finishes at once, so the
 * activity never shows a screen of its own.
 */
package com.pelvorix.android.pop.app.filetransfer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;

import com.file.es.explorer.cleaner.manager.R;

import java.io.File;

/**
 * Shares this app's own APK, so that a peer without the app can install it.
 */
public class ApkShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // sourceDir is the installed APK. FileProvider turns it into a content URI under an
        // authority made of the package name plus ".fileprovider".
        Uri apk = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider",
                new File(getApplicationInfo().sourceDir));
        // The read grant lets whichever app the user picks open the content URI.
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("application/vnd.android.package-archive")
                .putExtra(Intent.EXTRA_STREAM, apk)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(send, getString(R.string.sender_share_app)));
        finish();
    }
}
