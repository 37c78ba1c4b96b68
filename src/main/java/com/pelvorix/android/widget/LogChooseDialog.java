/*
 * Base of the log's dialogs. With choose set, it fills a scrollable column with one checkbox per
 * item, and each checkbox edits its item in place. Without choose, the content is left to the
 * subclass, usually as a message. Both kinds get confirm and cancel buttons whose labels depend on
 * choose. Confirm calls onConfirm before dismissing, and the width is capped once the content is
 * built.
 */
package com.pelvorix.android.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.app.log.LogChooseFileTypeItem;
import com.pelvorix.android.ui.dialog.ButtonDialog;

import java.util.List;

/**
 * The log's dialogs: a list of choices to tick (filters) or a message about them (reminders).
 * Back closes them, and they stay at most 360 dp wide.
 */
public class LogChooseDialog extends ButtonDialog {

    /**
     * Consumes every Back event, down and up, but dismisses only on the up event, so one press
     * closes the dialog exactly once. Other keys return false and pass on.
     */
    public final DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode != KeyEvent.KEYCODE_BACK) {
                return false;
            }
            if (event.getAction() == KeyEvent.ACTION_UP) {
                dismiss();
            }
            return true;
        }
    };
    /**
     * These are the caller's own item objects, not copies. Ticks are written into them as the user
     * clicks, so they remain in the list even when the dialog is cancelled.
     */
    protected final List<LogChooseFileTypeItem> items;

    LogChooseDialog(Context context, int title, List<LogChooseFileTypeItem> items, boolean choose) {
        super(context);
        this.items = items;
        setTitle(title);
        // Without choose, no content view is set here, which leaves room for the message the
        // subclass sets.
        if (choose) {
            LinearLayout list = new LinearLayout(context);
            list.setOrientation(LinearLayout.VERTICAL);
            for (final LogChooseFileTypeItem item : items) {
                CheckBox box = new CheckBox(context);
                box.setText(item.name);
                box.setChecked(item.checked);
                box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean checked) {
                        // This writes into the shared item at once, which is why onConfirm and
                        // chosenNames can read item.checked directly.
                        item.checked = checked;
                    }
                });
                list.addView(box);
            }
            ScrollView scroll = new ScrollView(context);
            scroll.addView(list);
            setContentView(scroll);
        }
        // A filter dialog gets OK and Cancel buttons. A reminder dialog gets notify-me and not-now
        // buttons.
        setConfirmButton(context.getString(choose ? R.string.confirm_ok : R.string.log_notify_me),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // onConfirm runs before dismiss, so subclasses read the items while the
                        // dialog is still open.
                        onConfirm();
                        dismiss();
                    }
                });
        setCancelButton(context.getString(choose ? R.string.confirm_cancel : R.string.log_not_now), null);
        // Runs last in the constructor, after the content is set.
        updateLayout();
    }

    /**
     * Hook for the confirm button. It does nothing here, and subclasses put their action in it.
     */
    protected void onConfirm() {
    }

    /** The names of the items ticked, or the text given when none is. */
    protected String chosenNames(List<LogChooseFileTypeItem> list, int noneText) {
        StringBuilder names = new StringBuilder();
        for (LogChooseFileTypeItem item : list) {
            if (item.checked) {
                // Puts a comma before every name except the first. With A and C ticked and B not,
                // this gives "A, C".
                names.append(names.length() == 0 ? "" : ", ").append(item.name);
            }
        }
        return names.length() == 0 ? mContext.getString(noneText) : names.toString();
    }

    public void updateLayout() {
        float density = mContext.getResources().getDisplayMetrics().density;
        // The width is the smaller of 90% of the screen and 360 dp. With density 2 on a 1080 px
        // wide screen, that is min(972, 720) = 720 px. The height wraps the content.
        int width = Math.min((int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.9f),
                (int) (360 * density));
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
