/*
 * Builds a password prompt from an inflated layout. Its remember and show-password boxes are shown
 * or hidden by the constructor flags. Toggling the show box switches the input between masked and
 * visible text. Callers wire the two buttons through setButton, then read the typed password and
 * the remember choice once a button is clicked.
 */
package com.pelvorix.android.pop.app.compress;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.esclasses.ThemedInflater;
import com.pelvorix.android.ui.dialog.ButtonDialog;

/**
 * Asks for an archive's password, with a "remember" option (rememberOption) for the rest of an
 * extraction and a "show password" option (showOption). The buttons' listeners close the dialog.
 */
public class PasswordInputDialog extends ButtonDialog {

    private final EditText passwordInput;
    private final CheckBox rememberBox;

    public PasswordInputDialog(Context context, boolean rememberOption, boolean showOption) {
        super(context);
        setTitle(R.string.dialog_password_title);
        View view = ThemedInflater.from(context).inflate(R.layout.dialog_password_input, null);
        passwordInput = view.findViewById(R.id.password_input);
        rememberBox = view.findViewById(R.id.password_remember);
        // GONE removes the box from the layout. isPasswordRemembered then reports false even if
        // the box was checked.
        rememberBox.setVisibility(rememberOption ? View.VISIBLE : View.GONE);
        CheckBox showBox = view.findViewById(R.id.password_show);
        showBox.setVisibility(showOption ? View.VISIBLE : View.GONE);
        showBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Both variations keep the text class, so only the masking changes. A checked box
                // shows the typed characters; an unchecked one hides them.
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | (checked
                        ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
            }
        });
        setContentView(view);
    }

    /** which: DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE. */
    public void setButton(int which, String text, DialogInterface.OnClickListener listener) {
        // Any value other than BUTTON_POSITIVE, including BUTTON_NEUTRAL, becomes the cancel
        // button.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            setConfirmButton(text, listener);
        } else {
            setCancelButton(text, listener);
        }
    }

    public String getPassword() {
        return passwordInput.getText().toString();
    }

    public boolean hasPassword() {
        // Checks the length of the editable text, so an empty field gives false, while a field of
        // only spaces counts as a password.
        return passwordInput.length() > 0;
    }

    public boolean isPasswordRemembered() {
        return rememberBox.getVisibility() == View.VISIBLE && rememberBox.isChecked();
    }
}
