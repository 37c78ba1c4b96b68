/*
 * Hosts a Chooser opened at the default storage path and finishes when the chooser is dismissed;
 * onDestroy dismisses the chooser so its window does not outlive the activity. Chooser moves the
 * base dialog's list into a vertical layout and adds an inflated bar beneath it. The bar's views
 * are public fields so callers can read and fill them.
 */
package com.pelvorix.android.pop.app;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.StoragePaths;
import com.pelvorix.android.pop.esclasses.BaseActivity;
import com.pelvorix.android.widget.FileChooserDialog;

/**
 * A screen that is only a folder chooser over the storage; it closes with the chooser.
 */
public class FileChooserActivity extends BaseActivity {

    protected Chooser chooser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chooser = new Chooser(this, StoragePaths.getDefaultPath());
        chooser.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        chooser.show();
    }

    @Override
    protected void onDestroy() {
        // Closes the dialog when the activity is destroyed without the dialog being dismissed
        // first, for example on a configuration change, so its window is not leaked.
        chooser.dismiss();
        super.onDestroy();
    }

    /** The chooser with a bar under its list for a file name and a second value (hidden at first). */
    public static class Chooser extends FileChooserDialog {
        public final View nameBar;
        public final EditText fileNameView;
        public final TextView valueView;

        Chooser(Context context, String startPath) {
            super(context, startPath, null);
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            // mContentView is the base dialog's list. It must be detached from its parent before
            // being added to the new layout, because a View can have only one parent and addView
            // throws otherwise.
            View list = mContentView;
            ((ViewGroup) list.getParent()).removeView(list);
            // A weight of 1 with a wrap_content height lets the list take the space the bar
            // leaves, which keeps the bar visible below it.
            content.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            // The content layout is passed for layout params only, with attachToRoot false; the
            // bar is then added after the list so it sits beneath it.
            nameBar = getLayoutInflater().inflate(R.layout.file_chooser_name_bar, content, false);
            content.addView(nameBar);
            fileNameView = nameBar.findViewById(R.id.file_chooser_name);
            valueView = nameBar.findViewById(R.id.file_chooser_value);
            // Replaces the dialog's content with the combined layout; until this call, the list
            // had been detached and was not shown.
            setContentView(content);
        }

        public String getCurrentPath() {
            // Returns the path of the folder the chooser is showing at the moment.
            return getCurrentFolder().getPath();
        }
    }
}
