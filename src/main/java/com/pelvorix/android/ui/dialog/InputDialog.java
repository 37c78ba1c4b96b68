/*
 * Wraps an ExtensionInputHelper in a dialog: the helper supplies the input view, OK calls its
 * submit, and the listener set here is handed to the helper.
 */
package com.pelvorix.android.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import com.file.es.explorer.cleaner.manager.R;

/**
 * Asks for a document extension; OK (or Enter) checks it and, when it is accepted, hands it on.
 */
public class InputDialog extends ButtonDialog {

    public interface OnInputListener {
        void onInput(String input);
    }

    private final ExtensionInputHelper helper;

    public InputDialog(Activity activity) {
        super(activity);
        helper = new ExtensionInputHelper(activity, this);
        setTitle(R.string.add_document_format);
        setContentView(helper.getInputView());
        setConfirmButton(activity.getString(R.string.confirm_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK does not dismiss here; whether the dialog closes is left to submit.
                helper.submit();
            }
        });
        setCancelButton(activity.getString(R.string.confirm_cancel), null);
        // Opens the keyboard with the dialog so the extension can be typed at once.
        requestInputMethod();
    }

    public void setOnInputListener(OnInputListener listener) {
        helper.setCallback(listener);
    }
}
