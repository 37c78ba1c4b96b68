/*
 * Builds a single-choice list dialog of the charset names in DefaultEncodings.ENCODINGS, checks
 * the one passed as current, and reports the tapped name with its display title and list position.
 * All of the building happens in the constructor, and show() only puts the finished dialog on
 * screen. A tap dismisses the dialog before the listener runs.
 */
package com.pelvorix.android.util;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.ui.dialog.ButtonDialog;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Picks the charset of the names in an archive from DefaultEncodings.
 */
public class FolderPicker {

    public interface SelectionListener {
        void onSelected(String value, String title, int pos);
    }

    private final ButtonDialog dialog;

    public FolderPicker(Context context, String current, final SelectionListener listener) {
        dialog = new ButtonDialog(context);
        dialog.setTitle(R.string.dialog_charset_title);
        // Titles stay parallel to ENCODINGS, so one list position indexes both arrays. A name the
        // platform lacks is titled with UTF-8's display name.
        final String[] titles = new String[DefaultEncodings.ENCODINGS.length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = getDisplayName(context, findCharset(DefaultEncodings.ENCODINGS[i]));
        }
        ListView list = new ListView(context);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, titles));
        // The current name is matched by equals against ENCODINGS, so only an exact entry gets the
        // check mark.
        list.setItemChecked(Arrays.asList(DefaultEncodings.ENCODINGS).indexOf(current), true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                listener.onSelected(DefaultEncodings.ENCODINGS[position], titles[position], position);
            }
        });
        dialog.setContentView(list);
    }

    public void show() {
        dialog.show();
    }

    public static String getDisplayName(Context context, Charset charset) {
        return charset.displayName();
    }

    /** The charset of that name; UTF-8 when there is none. */
    public static Charset findCharset(String name) {
        // Charset.isSupported throws on a null or illegal name rather than returning false, so
        // only well-formed names reach the UTF-8 fallback.
        return Charset.isSupported(name) ? Charset.forName(name) : Charset.forName("UTF-8");
    }
}
