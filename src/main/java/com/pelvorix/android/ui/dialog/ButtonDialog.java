/*
 * Builds every dialog on one fixed layout. The constructor finds the title, content frame, message
 * and confirm button once, and the setters only fill and show parts of that layout. Content views
 * go into the frame rather than replacing the window, so the title and buttons stay. Each button
 * that is set up routes its click to the given listener with the matching DialogInterface
 * constant, or dismisses when there is none. AlertDialogBuilder wraps one dialog made up front and
 * hands back that same instance.
 */
package com.pelvorix.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.file.es.explorer.cleaner.manager.R;

/**
 * The app's dialog: a title, a content area (a message unless a view is set) and up to three
 * buttons: left (cancel), middle and right (confirm). A button without a listener just closes the
 * dialog.
 */
public class ButtonDialog extends Dialog {

    protected Context mContext;
    protected View mContentView;
    protected final Button confirmButton;
    private final TextView titleView;
    private final FrameLayout contentFrame;
    private final TextView messageView;

    public ButtonDialog(Context context) {
        super(context, R.style.ButtonDialogTheme);
        mContext = context;
        // The window feature has to be requested before any content is set, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Calls the parent's setContentView directly, since this class's override would put the
        // layout into contentFrame, which is still null at this point.
        super.setContentView(R.layout.button_dialog);
        titleView = findViewById(R.id.dialog_title);
        contentFrame = findViewById(R.id.dialog_content);
        messageView = findViewById(R.id.dialog_message);
        confirmButton = findViewById(R.id.dialog_confirm);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        // A null title collapses the title view; any other text shows it.
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        // getText keeps any styling in the string resource, unlike getString.
        setTitle(mContext.getText(titleId));
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
        // The message view is only ever made visible by this class, never hidden.
        messageView.setVisibility(View.VISIBLE);
    }

    public String getString(int resId) {
        return mContext.getString(resId);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflates against the frame so the layout's own size attributes apply, but without
        // attaching it; the View overload then adds it.
        setContentView(getLayoutInflater().inflate(layoutResID, contentFrame, false));
    }

    @Override
    public void setContentView(View view) {
        mContentView = view;
        // Clears the frame first, so each call replaces the content rather than stacking views;
        // mContentView keeps the last view for subclasses.
        contentFrame.removeAllViews();
        contentFrame.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setConfirmButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setupButton(R.id.dialog_confirm, text, listener, BUTTON_POSITIVE);
    }

    public void setCancelButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setupButton(R.id.dialog_cancel, text, listener, BUTTON_NEGATIVE);
    }

    public void setSingleButton(CharSequence text, DialogInterface.OnClickListener listener) {
        // Hides the other two buttons so only the confirm button shows, even if they were set up
        // before.
        findViewById(R.id.dialog_cancel).setVisibility(View.GONE);
        findViewById(R.id.dialog_middle).setVisibility(View.GONE);
        setConfirmButton(text, listener);
    }

    public void setButton(int which, CharSequence text, DialogInterface.OnClickListener listener) {
        // Any value other than BUTTON_POSITIVE, BUTTON_NEUTRAL included, goes to the left button;
        // the middle button is reached only through setMiddleButton.
        if (which == BUTTON_POSITIVE) {
            setConfirmButton(text, listener);
        } else {
            setCancelButton(text, listener);
        }
    }

    public void setLeftButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setCancelButton(text, listener);
    }

    public void setMiddleButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setupButton(R.id.dialog_middle, text, listener, BUTTON_NEUTRAL);
    }

    public void setRightButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setConfirmButton(text, listener);
    }

    public View getConfirmButton() {
        return confirmButton;
    }

    /** Opens the soft keyboard with the dialog. */
    public void requestInputMethod() {
        // SOFT_INPUT_STATE_ALWAYS_VISIBLE asks Android to show the keyboard whenever the window
        // gets focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private void setupButton(int id, CharSequence text, final DialogInterface.OnClickListener listener,
                             final int which) {
        Button button = findViewById(id);
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        // The button row is made visible here, so it shows once any button is set.
        findViewById(R.id.dialog_buttons).setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A given listener replaces the automatic close: it must call dismiss itself if
                // the dialog should go, as the dialogs built on this one do.
                if (listener != null) {
                    listener.onClick(ButtonDialog.this, which);
                } else {
                    dismiss();
                }
            }
        });
    }

    /**
     * Mirrors the AlertDialog.Builder calls on one ButtonDialog made in the constructor; every
     * setter changes that dialog at once, so create and show return the same object each time.
     */
    public static class AlertDialogBuilder {
        private final ButtonDialog dialog;

        public AlertDialogBuilder(Context context) {
            dialog = new ButtonDialog(context);
        }

        public AlertDialogBuilder setTitle(CharSequence title) {
            dialog.setTitle(title);
            return this;
        }

        public AlertDialogBuilder setTitle(int titleId) {
            dialog.setTitle(titleId);
            return this;
        }

        public AlertDialogBuilder setContentView(View view) {
            dialog.setContentView(view);
            return this;
        }

        public AlertDialogBuilder setView(View view) {
            return setContentView(view);
        }

        public AlertDialogBuilder setSingleButton(int textId, DialogInterface.OnClickListener listener) {
            dialog.setSingleButton(dialog.getString(textId), listener);
            return this;
        }

        public AlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            // Resolves the text through the dialog's context, then takes the text overload.
            return setPositiveButton(dialog.getString(textId), listener);
        }

        public AlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(dialog.getString(textId), listener);
        }

        public AlertDialogBuilder setOnDismissListener(OnDismissListener listener) {
            dialog.setOnDismissListener(listener);
            return this;
        }

        public ButtonDialog create() {
            return dialog;
        }

        public AlertDialogBuilder setMessage(int messageId) {
            return setMessage(dialog.getString(messageId));
        }

        public AlertDialogBuilder setMessage(CharSequence message) {
            dialog.setMessage(message);
            return this;
        }

        public AlertDialogBuilder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        public AlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            dialog.setConfirmButton(text, listener);
            return this;
        }

        public AlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            dialog.setCancelButton(text, listener);
            return this;
        }

        public AlertDialogBuilder setOnKeyListener(DialogInterface.OnKeyListener listener) {
            dialog.setOnKeyListener(listener);
            return this;
        }

        public ButtonDialog show() {
            dialog.show();
            return dialog;
        }
    }
}
