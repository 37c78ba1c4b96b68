/*
 * Shows a modal prompt when the destination of a file operation already exists, placing the source
 * and destination paths, sizes and modification times side by side. Each button handler stores an
 * ACTION_ code in action, sets decided and then calls dismiss. dismiss is where the listener is
 * notified: each call sends one onDecision with the action and the state of the apply-to-all
 * checkbox. Constructor flags choose which buttons appear, and the public showFileDetails refills
 * the same views for any given file pair.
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
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.FileEntry;
import com.pelvorix.fs.util.FsPathUtils;

import java.text.DateFormat;

public class FileOverwriteDialog extends ButtonDialog {
    /**
     * Action codes passed to OverwriteListener.onDecision; ACTION_NONE is reported when the dialog
     * closes without a button having set decided.
     */
    public static int ACTION_NONE = 0;
    public static int ACTION_OVERWRITE = 1;
    public static int ACTION_SKIP = 2;
    public static int ACTION_RENAME = 3;
    public static int ACTION_RESUME = 4;

    /**
     * Receives the chosen action code and whether the apply-to-all checkbox was checked at the
     * moment of dismissal.
     */
    public interface OverwriteListener {
        void onDecision(int action, boolean toAll);
    }

    /**
     * Only the button handlers set this to true; dismiss uses it to tell a button choice from any
     * other close.
     */
    private boolean decided;
    private int action = ACTION_OVERWRITE;
    private OverwriteListener listener = null;

    /**
     * Inflated once in the constructor; showFileDetails, setMessage and the title setup all look
     * up their text views inside it.
     */
    private View dialogView;
    private CheckBox applyToAllBox;

    /**
     * With fullOptions a middle button is added, labelled resume when isResumeSupported and rename
     * otherwise; without fullOptions only overwrite and skip appear and isResumeSupported has no
     * effect.
     */
    public FileOverwriteDialog(Context context, FileEntry sourceFile, FileEntry destFile,
                               OverwriteListener listener, boolean hasApplyToAll,
                               boolean fullOptions, boolean isResumeSupported) {
        super(context);
        decided = false;
        this.listener = listener;

        dialogView = ThemedInflater.from(context).inflate(R.layout.file_overwrite_dialog, null);
        setContentView(dialogView);

        setViewText(dialogView.findViewById(R.id.source_title), context.getString(R.string.source_file_title) + context.getString(R.string.colon));
        setViewText(dialogView.findViewById(R.id.dest_title), context.getString(R.string.dest_file_title) + context.getString(R.string.colon));
        applyToAllBox = (CheckBox) dialogView.findViewById(R.id.cbxApplyToAll);
        // GONE takes the checkbox out of the layout, but dismiss still reads isChecked, so the
        // listener receives whatever state the checkbox holds.
        if (!hasApplyToAll) {
            applyToAllBox.setVisibility(View.GONE);
        }

        if (fullOptions) {
            // Each handler sets decided before dismiss so that dismiss keeps the chosen action
            // instead of replacing it with ACTION_NONE.
            setConfirmButton(context.getText(R.string.message_overwrite), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    action = ACTION_OVERWRITE;
                    decided = true;
                    dismiss();
                }
            });
            if (isResumeSupported) {
                setMiddleButton(context.getText(R.string.overwrite_resume_title), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        action = ACTION_RESUME;
                        decided = true;
                        dismiss();
                    }
                });
            } else {
                setMiddleButton(context.getText(R.string.action_rename), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        action = ACTION_RENAME;
                        decided = true;
                        dismiss();
                    }
                });
            }
            setCancelButton(context.getText(R.string.confirm_skip), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    action = ACTION_SKIP;
                    decided = true;
                    dismiss();
                }
            });
        } else {
            // Default options.
            setConfirmButton(context.getText(R.string.message_overwrite), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    action = ACTION_OVERWRITE;
                    decided = true;
                    dismiss();
                }
            });
            setCancelButton(context.getText(R.string.confirm_skip), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    action = ACTION_SKIP;
                    decided = true;
                    dismiss();
                }
            });
        }

        showFileDetails(sourceFile, destFile);
        // With cancelable off, the back key cannot close the dialog, so the usual way out is a
        // button that records a choice.
        setCancelable(false);
    }

    /**
     * Resets action to ACTION_OVERWRITE, converts both paths to display form and marks the file
     * with the later modification time as newer. Example: source 2000 ms and destination 1000 ms
     * give timeDiff 1000, so only the source line gets the newer suffix.
     */
    public void showFileDetails(FileEntry sourceFile, FileEntry destFile) {
        action = ACTION_OVERWRITE;

        long timeDiff = sourceFile.lastModified() - destFile.lastModified();
        DateFormat dateFmt = AppSettings.getInstance().getDateFormat();

        String sourceFilename = sourceFile.getAbsolutePath();
        String destFilename = destFile.getAbsolutePath();

        // Special paths get their own display conversion; every other path goes through the
        // regular one.
        if (PathUtils.isSpecialPath(sourceFilename)) {
            sourceFilename = PathUtils.getSpecialDisplayPath(sourceFilename);
        } else {
            sourceFilename = PathUtils.getDisplayPath(sourceFilename);
        }
        if (PathUtils.isSpecialPath(destFilename)) {
            destFilename = PathUtils.getSpecialDisplayPath(destFilename);
        } else {
            destFilename = PathUtils.getDisplayPath(destFilename);
        }

        String message = mContext.getString(R.string.file_exists_overwrite_prompt_message, sourceFile.getName());
        setViewText(dialogView.findViewById(R.id.message), message);
        setViewText(dialogView.findViewById(R.id.source_path), sourceFilename);
        setViewText(dialogView.findViewById(R.id.source_size), FsPathUtils.formatSize(sourceFile.length()));

        setViewText(dialogView.findViewById(R.id.dest_path), destFilename);
        setViewText(dialogView.findViewById(R.id.dest_size), FsPathUtils.formatSize(destFile.length()));

        if (timeDiff > 0) {
            setViewText(dialogView.findViewById(R.id.source_last_modified), dateFmt.format(Long.valueOf(sourceFile.lastModified())) + "(" + mContext.getString(R.string.fileobject_newer) + ")");
            setViewText(dialogView.findViewById(R.id.dest_last_modified), dateFmt.format(Long.valueOf(destFile.lastModified())));
        } else if (timeDiff < 0) {
            setViewText(dialogView.findViewById(R.id.source_last_modified), dateFmt.format(Long.valueOf(sourceFile.lastModified())));
            setViewText(dialogView.findViewById(R.id.dest_last_modified), dateFmt.format(Long.valueOf(destFile.lastModified())) + "(" + mContext.getString(R.string.fileobject_newer) + ")");
        } else {
            // Both times are equal here, so the source time is formatted for both rows and neither
            // gets the newer suffix.
            setViewText(dialogView.findViewById(R.id.source_last_modified), dateFmt.format(Long.valueOf(sourceFile.lastModified())));
            setViewText(dialogView.findViewById(R.id.dest_last_modified), dateFmt.format(Long.valueOf(sourceFile.lastModified())));
        }
    }

    /**
     * Sends the base dialog's message into the message view of the custom layout; message must not
     * be null because toString is called on it.
     */
    @Override
    public void setMessage(CharSequence message) {
        setViewText(dialogView.findViewById(R.id.message), message.toString());
    }

    @Override
    public void dismiss() {
        // If no button set decided, the action becomes ACTION_NONE; the listener is called before
        // the base dismiss runs.
        if (!decided) {
            action = ACTION_NONE;
        }
        listener.onDecision(action, applyToAllBox.isChecked());
        super.dismiss();
    }

    /**
     * Does nothing for a null view or for a view that is not a TextView, so a missing id in the
     * layout leaves the dialog unchanged.
     */
    public static void setViewText(View view, String text) {
        if (view == null) {
            return;
        }

        if (view instanceof TextView) {
            ((TextView)view).setText(text);
        }
    }
}
