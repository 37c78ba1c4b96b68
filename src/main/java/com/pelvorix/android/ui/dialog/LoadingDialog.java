/*
 * Shows a modal loading indicator and tells an optional callback how it closed. A small state
 * field records whether the dialog was dismissed or cancelled. cancel() and dismiss() update that
 * field, and the dismiss listener maps its final value to onDismissed, onFinished or onCancelled.
 * Touches on the dialog window are consumed without reaching its views, and touching outside the
 * dialog does not cancel it.
 */
package com.pelvorix.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.file.es.explorer.cleaner.manager.R;

public class LoadingDialog extends Dialog {
    private ViewGroup progressView;
    private TextView progressMessage;
    private boolean updatesEnabled = false;
    private boolean cancelable;
    // 2 while showing, 3 once cancelled, 0 once dismissed
    private int state = 2;
    private Handler handler;
    private LoadingCallback listener;
    private int messageResId;
    private int autoDismissDelay;

    protected LoadingDialog(Context context) {
        super(context, R.style.common_dialog_loading);
    }

    /**
     * Sets the fields that the protected constructor leaves at their defaults: not cancelable, and
     * a 2000 ms auto-dismiss delay.
     */
    public static LoadingDialog create(Context context) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.cancelable = false;
        dialog.autoDismissDelay = 2000;
        return dialog;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is bound to the main looper no matter which thread creates the dialog.
        this.handler = new Handler(Looper.getMainLooper());
        this.setContentView(R.layout.loading_dialog);
        this.progressView = (ViewGroup) this.findViewById(R.id.progressView);
        this.progressMessage = (TextView) this.findViewById(R.id.progressMessage);
        this.updateViews();
        this.setCanceledOnTouchOutside(false);
        this.setupListeners();
    }

    private void setupListeners() {
        this.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                // Routes framework cancels through the cancel() override below, so they also set
                // the cancelled state before dismissing.
                LoadingDialog.this.cancel();
            }
        });
        this.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                if (LoadingDialog.this.listener != null) {
                    // Only states 0, 1 and 3 produce a callback. dismiss() moves state 2 to 0
                    // before the window closes, so a plain dismiss reports onDismissed.
                    switch (LoadingDialog.this.state) {
                        case 0:
                            LoadingDialog.this.listener.onDismissed();
                            break;
                        case 1:
                            LoadingDialog.this.listener.onFinished();
                            break;
                        case 3:
                            LoadingDialog.this.listener.onCancelled();
                    }
                }

            }
        });
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning true without calling super consumes every touch, so no view inside the dialog
        // receives touch input.
        return true;
    }

    public void cancel() {
        // Acts only while the dialog is showing, so repeated cancels, or a cancel after a dismiss,
        // do nothing.
        if (this.state == 2) {
            this.state = 3;
            this.dismiss();
        }
    }

    public void dismiss() {
        // A cancel (3) stays told as a cancel.
        if (this.state == 2) {
            this.state = 0;
        }
        this.updateViews();
        // Dismissing a dialog whose window is no longer attached throws IllegalArgumentException.
        // It is ignored here, and the state change above still stands.
        try {
            super.dismiss();
        } catch (IllegalArgumentException ignored) {
        }

    }

    private void updateViews() {
        // Does nothing unless updatesEnabled is true. When it runs, state 3 leaves progressView's
        // visibility unchanged.
        if (this.updatesEnabled) {
            switch (this.state) {
                case 0:
                    this.progressView.setVisibility(View.GONE);
                    break;
                case 1:
                    this.progressView.setVisibility(View.GONE);
                    break;
                case 2:
                    this.progressView.setVisibility(View.VISIBLE);
            }

            if (this.messageResId == 0) {
                this.progressMessage.setVisibility(View.GONE);
            } else {
                this.progressMessage.setVisibility(View.GONE);
                this.progressMessage.setText(this.messageResId);
            }

        }
    }

    public void setCallback(LoadingCallback listener) {
        this.listener = listener;
    }

    public interface LoadingCallback {
        void onDismissed();

        void onCancelled();

        void onFinished();
    }
}
