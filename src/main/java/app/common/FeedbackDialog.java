/*
 * Shows a FeedbackView in a dialog that cannot be closed by touching outside it. Both the action
 * button and the close button dismiss the dialog, but only the action is forwarded to the caller's
 * listener. Any dismissal also stops the view's repeating hand animation.
 */
package app.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.file.es.explorer.cleaner.manager.R;

public class FeedbackDialog extends Dialog {
    private FeedbackView feedbackView;
    private View.OnClickListener clickListener;
    public FeedbackDialog(Context context) {
        super(context, R.style.common_alert_dialog);
        feedbackView = new FeedbackView(context);
        feedbackView.setOnClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The listener is read at click time, so setClickListener also works after the
                // dialog is shown.
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
        feedbackView.setOnCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(feedbackView);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Stops the hand animation so that its repeat callbacks no longer change the
                // rating.
                feedbackView.stopHandAnimation();
            }
        });
        setCanceledOnTouchOutside(false);

    }

    @Override
    public void show() {
        super.show();
    }

    public void setClickListener(View.OnClickListener l){
        clickListener = l;
    }
}
