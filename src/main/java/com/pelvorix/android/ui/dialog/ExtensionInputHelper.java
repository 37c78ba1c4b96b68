/*
 * Builds a single-line text field for entering a file extension and checks what the user submits.
 * An input filter caps the text at 20 bytes while typing, and submit() applies the same cap again
 * along with checks for empty input and special characters. Pressing Enter calls submit(). On
 * success, submit() passes the cleaned value to the optional callback and dismisses the dialog
 * given to the constructor; on failure it shows a toast and leaves the dialog open.
 */
package com.pelvorix.android.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.common.DensityUtils;

import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.fs.util.FsPathUtils;
import com.file.es.explorer.cleaner.manager.R;

class ExtensionInputHelper {
    final EditText inputField;
    /**
     * When true, submit() also rejects values that FsPathUtils.isValidName refuses.
     */
    boolean rejectSpecialChars = true;
    InputDialog.OnInputListener callback = null;
    Activity activity;
    Dialog dialog;

    public ExtensionInputHelper(Activity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;

        inputField = new EditText(activity);
        inputField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0F);
        inputField.setBackgroundResource(R.drawable.popupbox_input_bg);
        int paddingPx = DensityUtils.dpToPx(activity, 6.0F);
        inputField.setPadding(paddingPx, 0, paddingPx, 0);
        inputField.setTextColor(ThemeManager.getInstance().getColor(R.color.popupbox_content_text));
        inputField.setSingleLine();
        inputField.setHint(activity.getResources().getString(R.string.input_document_ext));
        inputField.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter submits and is consumed; the matching key-up and all
                // other keys fall through to the field's default handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    submit();
                    return true;
                } else {
                    return false;
                }
            }
        });
        // Limits the extension to 20 bytes rather than 20 characters
        InputFilter[] filters = {new InputFilter.LengthFilter(20) {

            private long lastToastTime = 0;

            // Counts bytes with String.getBytes(), which uses the platform default charset (UTF-8
            // on Android), so a multi-byte character uses more than one of the 20. Only the text
            // outside the replaced range dest[dstart, dend) is counted, so replacing or deleting
            // text frees its bytes.
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                int destCount = dest.subSequence(0, dstart).toString().getBytes().length
                        + dest.subSequence(dend, dest.length()).toString().getBytes().length;
                int sourceCount = source.subSequence(start, end).toString().getBytes().length;
                int availableSize = 20 - destCount;

                // The field is already full, so the insertion is dropped. The toast is shown at
                // most once per second so that held keys or repeated pastes do not queue toasts.
                if (availableSize <= 0) {
                    long now = System.currentTimeMillis();
                    if (now - lastToastTime > 1000) {
                        ToastUtils.show(ExtensionInputHelper.this.activity, ExtensionInputHelper.this.activity.getString(R.string.msg_document_ext_too_long), Toast.LENGTH_SHORT);
                        lastToastTime = now;
                    }

                    return "";
                } else if (availableSize >= sourceCount) {
                    return null;
                } else if (end <= start) {
                    return "";
                } else {

                    sourceCount = source.subSequence(start, end).toString().getBytes().length;
                    // Shortens the inserted text from its end, one char at a time, until it fits.
                    // Example: with 18 bytes already present and "xyz" typed, availableSize is 2;
                    // end drops from 3 to 2, and since 18 + 2 is not over 20, "xy" is kept.
                    while (destCount + sourceCount > 20 && --end > start) {
                        sourceCount = source.subSequence(start, end).toString().getBytes().length;
                    }
                    return source.subSequence(start, end);
                }
            }
        }};
        inputField.setFilters(filters);
    }

    public void setCallback(InputDialog.OnInputListener callback) {
        this.callback = callback;
    }

    public boolean submit() {
        // A single leading dot is removed after trimming, so ".txt" and "txt" both give "txt"; a
        // value of just "." becomes empty and is rejected below.
        String value = inputField.getText().toString().trim();
        if (value.startsWith(".")) {
            value = value.substring(1);
        }

        // The checks run in this order, so an over-long value reports its length before emptiness
        // or bad characters are considered.
        if (value.getBytes().length > 20) {
            ToastUtils.show(activity, activity.getString(R.string.msg_document_ext_too_long), Toast.LENGTH_SHORT);
            return false;
        } else if (value.length() < 1) {
            ToastUtils.show(activity, activity.getString(R.string.msg_document_ext_is_empty), Toast.LENGTH_SHORT);
            return false;
        } else if (rejectSpecialChars && !FsPathUtils.isValidName(value)) {
            ToastUtils.show(activity, activity.getString(R.string.msg_document_ext_has_spec_char), Toast.LENGTH_SHORT);
            return false;
        } else {
            if (callback != null) {
                callback.onInput(value);
            }

            this.dialog.dismiss();
            return true;
        }
    }

    public View getInputView() {
        return inputField;
    }
}
