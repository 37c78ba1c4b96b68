/*
 * Builds and drives the "extract to" dialog for one archive. The constructor builds the dialog at
 * once and sets the default target, a folder named after the archive beside it. Radio clicks
 * change pathType and outputPath, and the charset button swaps the charset. The OK handler checks
 * a typed path, makes sure the folder exists and then takes one of two routes. With askMore it
 * stores ExtractOptions and hands them to the ExtractListener after the dialog closes. Otherwise
 * it starts the extraction itself, either as a background ArchiveCompressTask, through the
 * CompressCallback, or through ArchiveTasks.
 */
package com.pelvorix.android.pop.app.compress;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.esclasses.ThemedInflater;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.dialog.ButtonDialog;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.DefaultEncodings;
import com.pelvorix.android.util.FolderPicker;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.view.ArchiveTasks;
import com.pelvorix.android.widget.FileChooserDialog;
import com.pelvorix.fs.FileEntry;
import com.pelvorix.fs.FileFilter;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.impl.local.LocalFileOperations;
import com.pelvorix.fs.impl.local.LocalFileUtils;
import com.pelvorix.fs.util.FsPathUtils;
import com.file.es.explorer.cleaner.manager.R;

import java.io.File;
import java.util.List;

public class ExtractDialog {
    private Context context;
    /**
     * Target mode: 1 is the archive's folder, 2 is a subfolder named after the archive, and 3 is a
     * path typed into pathInput.
     */
    private int pathType;
    /**
     * When true, OK only collects options for the listener and does not start extraction.
     */
    private boolean askMore;
    private boolean runInBackground = false;
    /**
     * When set, it receives the options and starts the extraction in place of ArchiveTasks.submit.
     */
    private CompressCallback callback;
    private EditText passwordInput;
    private String archivePath;
    private EditText pathInput;
    private File archiveFile;
    private String charset = null;
    private List<String> selectedFiles;
    private View.OnClickListener clickListener;
    private ButtonDialog dialog;
    /**
     * Set just before dismiss when options are pending, so that dismiss attaches the listener
     * callback.
     */
    private boolean waitingForOptions;
    private ExtractOptions pendingOptions;
    private ExtractListener listener;
    /**
     * Target folder. It is null after choosing mode 3 until OK reads pathInput.
     */
    private String outputPath;
    
    /**
     * Options returned to ExtractListener: the chosen mode, the target path, and the state of the
     * "ask more" checkbox.
     */
    public class ExtractOptions {
        public int mode;
        public String path;
        public boolean askMore;
    }
    
    public interface ExtractListener {
        public void onResult(ExtractDialog dialog, ExtractOptions options);
    }

    /**
     * The dialog is built here. The archive path must point at a file that has a parent folder,
     * because the defaults call getParentFile on it.
     */
    public ExtractDialog(Context context, boolean askMore ,String archivePath, String charset, List<String> selectedFiles, ExtractListener listener) {
        this.context = context;
        this.askMore = askMore;
        this.archivePath = archivePath;
        this.charset = charset;
        this.selectedFiles = selectedFiles;
        this.listener = listener;
        this.waitingForOptions = false;
        
        buildDialog();

    }

    /**
     * Must be called before OK is pressed to take effect, because the OK handler reads callback at
     * that point.
     */
    public void setCallback(CompressCallback callback) {
        this.callback = callback;
    }
    
    public void setRunInBackground(boolean runInBackground) {
        this.runInBackground = runInBackground;
    }
    
    private void buildDialog() {
        final LayoutInflater factory = ThemedInflater.from(context);
        final View contentView = factory.inflate(R.layout.dialog_extract, null);

        ButtonDialog.AlertDialogBuilder builder = new ButtonDialog.AlertDialogBuilder(context);
        builder.setTitle(R.string.dialog_extract_to).setContentView(contentView);

        builder.setPositiveButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Usage events are recorded only when the dialog is shown from
                // FileExplorerActivity, based on its current path.
                if (context instanceof FileExplorerActivity) {
                    FileExplorerActivity activity = (FileExplorerActivity)context;
                    if ( PathUtils.isLibraryPath(activity.getCurrentPath()) ) {
                        StatisticsManager.getInstance().onEvent("compress_lb", "");
                    }

                    if ( PathUtils.needsUsageReport(activity.getCurrentPath()) ) {
                        StatisticsManager.getInstance().onEvent("extract");
                    }
                }
                
                // A typed path must be non-empty and pass isValidPath; otherwise a toast is shown
                // and nothing more runs.
                if ( pathType == 3 ) {
                    outputPath = pathInput.getText().toString().trim();
                    if (outputPath.length() < 1) {
                        ToastUtils.show(context.getText(R.string.msg_no_filename_input), Toast.LENGTH_SHORT);
                        // An empty input is reset to "/sdcard/" as a starting point for the next
                        // try.
                        pathInput.setText("/sdcard/");
                        return;
                    }
                    if (!FsPathUtils.isValidPath(outputPath)) {
                        ToastUtils.show(
                                context.getString(R.string.msg_file_has_spec_char),
                                Toast.LENGTH_SHORT);
                        return;
                    }
                }
                
                // The folder check and the extraction start run inside the Runnable given to
                // runWithPermission, not directly in the click handler.
                LocalFileOperations.runWithPermission("", context, outputPath, new Runnable() {
                    @Override
                    public void run() {
                        boolean success = false;
                        try {
                            // An existing path counts as success. Otherwise the folder is created,
                            // with true passed to createDirectory, and a FileSystemException
                            // leaves success false.
                            if (LocalFileUtils.exists(outputPath)) {
                                success = true;
                            } else {
                                success = LocalFileUtils.createDirectory(outputPath, true);
                            }
                        } catch(FileSystemException e){
                        }
                         if (!success) {
                             ToastUtils.show(context.getString(R.string.path_create_error) + outputPath, Toast.LENGTH_SHORT);
                             return;
                         }

                         // Options are captured before dismiss. dismiss sees waitingForOptions and
                         // sends pendingOptions to the listener once the dialog is gone.
                         if (askMore) {
                             pendingOptions = new ExtractOptions();
                             pendingOptions.askMore = ((CheckBox)contentView.findViewById(R.id.cbxAskMore)).isChecked();
                             pendingOptions.path = outputPath;
                             pendingOptions.mode = pathType;
                             
                             waitingForOptions = true;
                             dismiss();
                         } else {
                             String password = null;
                             if ( passwordInput != null ) {
                                 password = passwordInput.getText().toString() ;
                             }
                       

                             // The background route builds an ArchiveCompressTask from the same
                             // archive, charset, target, password and files, and starts it.
                             if (runInBackground) {
                                 new ArchiveCompressTask(context, archivePath, charset, outputPath, password, selectedFiles, true, false, pathType, null).start();
                                 dismiss();
                             } else {
                                 // The foreground route packs everything into CompressOptions with
                                 // extract set to true.
                                 CompressOptions opts = new CompressOptions();
                                 opts.archivePath = archivePath;
                                 opts.charset = charset;
                                 opts.files = selectedFiles;
                                 opts.extract = true;
                                 opts.outputPath = outputPath;
                                 opts.pathType = pathType;
                                 opts.password = password;
                                 // setOptions must come before start, so that the callback has the
                                 // options when it begins.
                                 if (callback != null) {
                                     callback.setOptions(opts);
                                     callback.start();
                                 } else {
                                     ArchiveTasks.submit(opts);
                                 }
                                 
                                 if(context instanceof FileExplorerActivity){
                                     FileExplorerActivity activity = (FileExplorerActivity) context;
                                     activity.openPath("archive://");
                                 }
                                 dismiss();
                             }
                         }

                    }
                });
               
            }
        });

        // Cancel button
        builder.setNegativeButton(R.string.confirm_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        dialog = builder.create();

        // One listener serves the three target radios and the charset button. The radio branches
        // update outputPath, pathType and the visibility of the path input together.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( v.getId() == R.id.toPathAssinged) {
                    outputPath = null;
                    pathInput.setVisibility(View.VISIBLE);
                    pathType = 3;
                } else if ( v.getId() == R.id.toCurrentPath) {
                    outputPath = archiveFile.getAbsoluteFile().getParentFile().getPath();
                    pathInput.setVisibility(View.GONE);
                    pathType = 1;
                } else if ( v.getId() == R.id.toArchiveNameAsPath) {
                    // Mode 2 target: the archive's folder plus "/" plus the archive name passed
                    // through trimPartSuffix and getNameWithoutExtension.
                    outputPath = archiveFile.getAbsoluteFile().getParentFile().getPath() + "/" +
                            FsPathUtils.getNameWithoutExtension(trimPartSuffix(archiveFile.getName()));
                    pathInput.setVisibility(View.GONE);
                    pathType = 2;
                }
                           
                // Opens the charset picker, starting from the current charset.
                if (v.getId() == R.id.btnCharset) {
                    new FolderPicker(context, charset, new FolderPicker.SelectionListener() {
                        @Override
                        public void onSelected(String value, String title, int pos) {
                            // charset is already non-null here, because buildDialog fills in a
                            // default before any click can happen.
                            if (!charset.equals(value)) {
                                charset = value;

                                Button btnCharset = contentView
                                        .findViewById(R.id.btnCharset);
                                btnCharset.setText(title);
                            }
                        }
                    }).show();
                }
            };

        };
        
        archiveFile = new File(archivePath);
        
        RadioButton btnArchiveName = contentView.findViewById(R.id.toArchiveNameAsPath);
        // name goes through trimPartSuffix twice. The result is used both for the radio label
        // (with a trailing "/") and for the default outputPath.
        String name = trimPartSuffix(trimPartSuffix(archiveFile.getName()));
        btnArchiveName.setText(FsPathUtils.getNameWithoutExtension(name) + "/");
        btnArchiveName.setOnClickListener(clickListener);

        contentView.findViewById(R.id.toCurrentPath).setOnClickListener(clickListener);
        contentView.findViewById(R.id.toPathAssinged).setOnClickListener(clickListener);
        contentView.findViewById(R.id.output_path_type).setOnClickListener(clickListener);



        pathInput = contentView.findViewById(R.id.filename);
        pathInput.setText("/sdcard/");
        pathInput.setVisibility(View.GONE);
        // Tapping the path field opens a folder chooser that starts from the text currently in the
        // field.
        pathInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final boolean showHidden = AppSettings.getInstance().isShowHiddenFiles();

                // Names that start with "." are hidden unless the app setting shows hidden files.
                FileFilter filter = new FileFilter() {
                    @Override
                    public boolean accept(FileEntry file) {
                        // Filter by hidden property
                        if (file.getName().startsWith(".") && !showHidden) {
                            return false;
                        }

                        return true;
                    }
                };

                final FileChooserDialog diag = new FileChooserDialog((Activity)context, pathInput.getText().toString(), filter, true, false);
                diag.setCancelButton(context.getString(R.string.confirm_cancel), null);
                diag.setTitle(context.getString(R.string.view_label_current_path));
                diag.setConfirmButton(context.getString(R.string.confirm_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen folder's path is written back into the field. OK reads it
                        // from there when pathType is 3.
                        pathInput.setText(diag.getCurrentFolder().getPath());

                        diag.dismiss();
                    }
                });

                diag.show();
            }
        });

        // Setup default values
        if (charset == null) {
            // With no charset given, the first entry of DefaultEncodings.ENCODINGS is used.
            charset = DefaultEncodings.ENCODINGS[0];
        }

        Button btnCharset = contentView.findViewById(R.id.btnCharset);
        btnCharset.setOnClickListener(clickListener);

        btnCharset.setText(FolderPicker.getDisplayName(context,
                FolderPicker.findCharset(charset)));
        
        // The defaults match the archive-name radio: mode 2, with outputPath built from the same
        // trimmed name as its label.
        pathType = 2;
        outputPath =  archiveFile.getAbsoluteFile().getParentFile().getPath() + "/" + FsPathUtils.getNameWithoutExtension(name);
    } 

    /**
     * When the name matches the pattern, it is cut just before the last "part". An occurrence at
     * index 0 is kept, because pos must be greater than 0.
     */
    private String trimPartSuffix(String name) {
        if (name.matches("")) {
            int pos = name.lastIndexOf("part");
            if (pos > 0) {
                name = name.substring(0, pos);
            }
        }
        return name;
    }

    public void show() {
        dialog.show();
    }
    
    /**
     * Closes the dialog. When options are pending, the listener is attached first, so
     * ExtractListener.onResult runs after the dialog has closed.
     */
    public void dismiss() {
        
        if (waitingForOptions) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    listener.onResult(ExtractDialog.this, pendingOptions);
                }
            });
        }
        
        dialog.dismiss();
    }

}
