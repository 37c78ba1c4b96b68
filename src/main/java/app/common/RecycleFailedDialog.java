/*
 * Shows a blocking prompt after a failed recycle of one source file, listing its path, size and
 * modification time. It offers a stop button and a resume-titled button. Each button stores a
 * numeric code in choice and calls dismiss, which forwards that code and the apply-to-all checkbox
 * state to the listener. Neither the back key nor a touch outside closes the dialog.
 */
package app.common;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.file.es.explorer.cleaner.manager.R;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.esclasses.ThemedInflater;
import com.pelvorix.android.ui.dialog.ButtonDialog;
import com.pelvorix.fs.FileEntry;
import com.pelvorix.fs.util.FsPathUtils;

import java.text.DateFormat;

public class RecycleFailedDialog extends ButtonDialog {
    public static interface RecycleDecisionListener {
        void onDecision(int choice, boolean isApplyToAll);
    }

    CheckBox applyToAllBox;
    FileEntry sourceFile;
    /**
     * Stays 0 unless a button sets it: stop stores 3 and the resume-titled button stores 2, so a
     * close from anywhere else reports 0.
     */
    int choice = 0;
    RecycleDecisionListener listener;

    public RecycleFailedDialog(Context context, FileEntry sourceFile, RecycleDecisionListener listener) {
        super(context);
        this.sourceFile = sourceFile;
        this.listener = listener;

        View v = ThemedInflater.from(context).inflate(R.layout.recycle_file_failed_decision_dialog, null);

        setContentView(v);

        // The source and destination titles are filled in when the layout has those views;
        // setViewText skips any that are absent.
        setViewText(v.findViewById(R.id.source_title), context.getString(R.string.source_file_title) + context.getString(R.string.colon));
        setViewText(v.findViewById(R.id.dest_title), context.getString(R.string.dest_file_title) + context.getString(R.string.colon));
        applyToAllBox = v.findViewById(R.id.cbxApplyToAll);

        setCancelButton(context.getText(R.string.action_stop), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                choice = 3;
                dismiss();
            }
        });
        setConfirmButton(context.getText(R.string.overwrite_resume_title), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                choice = 2;
                dismiss();
            }
        });

        setTitle(context.getString(R.string.recycle_title));
        setViewText(v.findViewById(R.id.message), context.getString(R.string.recycle_file_failed_message));
        showSourceInfo(v, sourceFile);

        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Does nothing for a null view or for a view that is not a TextView.
     */
    public static void setViewText(View view, String text) {
        if (view == null) {
            return;
        }

        if (view instanceof TextView) {
            ((TextView)view).setText(text);
        }
    }

    /**
     * Shows the raw absolute path, unlike the overwrite dialog, which converts paths to display
     * form first.
     */
    public void showSourceInfo(View v, FileEntry sourceFile) {
        DateFormat dateFmt = AppSettings.getInstance().getDateFormat();
        String sourceFilename = sourceFile.getAbsolutePath();
        setViewText(v.findViewById(R.id.source_path), sourceFilename);
        setViewText(v.findViewById(R.id.source_size), FsPathUtils.formatSize(sourceFile.length()));
        setViewText(v.findViewById(R.id.source_last_modified), dateFmt.format(Long.valueOf(sourceFile.lastModified())));
    }

    @Override
    public void dismiss() {
        listener.onDecision(choice, applyToAllBox.isChecked());
        super.dismiss();
    }
}
