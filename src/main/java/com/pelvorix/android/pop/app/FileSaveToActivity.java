/*
 * Lets the user pick a destination folder, a file name and a text encoding, and hands the result
 * back to the caller instead of saving in place. onCreate reads the source path and encoding from
 * the intent, then wires the inherited chooser's save and cancel buttons, its name bar and its
 * encoding field. The encoding field opens a picker that may replace fileEncoding. Pressing save
 * passes the chooser's current folder to saveToDirectory. That method builds the target path and
 * rejects an empty name or an existing file. Only once the permission runner calls back does it
 * set RESULT_OK with "filePath" and "fileEncoding" extras and finish.
 */
package com.pelvorix.android.pop.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.DefaultEncodings;
import com.pelvorix.android.util.FolderPicker;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.impl.local.LocalFileOperations;
import com.file.es.explorer.cleaner.manager.R;

import java.io.File;

public class FileSaveToActivity extends FileChooserActivity {
    
    /**
     * Source path from the intent; only its file name is used, to prefill the name field.
     */
    private String filePath;
    /**
     * Encoding currently chosen; it falls back to DefaultEncodings.getDefault() when the intent
     * has none, so the picker's equals calls never run on null.
     */
    private String fileEncoding;
    
    private StatisticsManager statistics = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filePath = getIntent().getStringExtra("filePath");
        fileEncoding = getIntent().getStringExtra("fileEncoding");
        if (fileEncoding == null) {
            fileEncoding = DefaultEncodings.getDefault();
        }
        // When the inherited chooser is null, none of the save UI is wired and statistics stays
        // null.
        if (chooser == null) {
            return;
        }
        
        statistics = StatisticsManager.getInstance();
        statistics.logEvent("act3", "file_save_to");
        
        chooser.setMode(-1);
        chooser.setPositiveButton(getString(R.string.action_save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The folder saved to is whatever the chooser shows when save is pressed, not the
                // folder that filePath came from.
                saveToDirectory(chooser.getCurrentPath());
            }
        });
        chooser.setNegativeButton(getString(R.string.confirm_cancel), null);
        
        chooser.nameBar.setVisibility(View.VISIBLE);
        // Prefills the source file's name, so saving unchanged into the source's own folder is
        // refused later as a name conflict.
        chooser.fileNameView.setText(PathUtils.getFileName(filePath));
        chooser.valueView.setText(fileEncoding);
        chooser.valueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEncodingPicker();
            }
        });
    }

    /**
     * Opens a FolderPicker seeded with the current encoding; the choice is kept only when it
     * differs from fileEncoding and is not the first entry of DefaultEncodings.ENCODINGS, and is
     * then shown in valueView.
     */
    private void showEncodingPicker() {
        new FolderPicker(FileSaveToActivity.this, 
                fileEncoding, new FolderPicker.SelectionListener() {
            @Override
            public void onSelected(String encoding, String label, int position) {
                if (fileEncoding == null) {
                    fileEncoding = DefaultEncodings.getDefault();
                }

                if (DefaultEncodings.ENCODINGS[0].equalsIgnoreCase(encoding)) {
                    return;
                }
                
                // Picking the encoding already in use counts as no selection, so nothing below is
                // updated.
                if (fileEncoding.equals(encoding)) {
                    encoding = null;
                }
                
                if (encoding == null) {
                    return;
                } else if (fileEncoding.equals(encoding)) {
                    return;
                }
                
                fileEncoding = encoding;
                chooser.valueView.setText(fileEncoding);
            }
        }).show();
    }
    
    private void saveToDirectory(String path) {
        final String fileName = chooser.fileNameView.getText().toString();
        if (fileName == null || TextUtils.isEmpty(fileName)) {
            ToastUtils.show(FileSaveToActivity.this, R.string.msg_no_filename_input, Toast.LENGTH_LONG);
            return;
        }
        
        final String targetPath;
        // Joins folder and name with exactly one separator: "/sdcard/Docs/" and "/sdcard/Docs"
        // with "a.txt" both give "/sdcard/Docs/a.txt".
        if (path.endsWith(File.separator)) {
            targetPath = path + fileName;
        } else {
            targetPath = path + File.separator + fileName;
        }
        
        // An existing target is refused rather than overwritten; the user must type another name.
        if (fileExists(targetPath)) {
            ToastUtils.show(FileSaveToActivity.this, R.string.msg_filename_conflict, Toast.LENGTH_LONG);
            return;
        }
        
        // The result is set only inside the runnable, so unless runWithPermission runs it, the
        // activity stays open with no result.
        LocalFileOperations.runWithPermission("", this, path, new Runnable() {
            @Override
            public void run() {
                // Reads the encoding back from valueView; onCreate and the picker always set it
                // together with fileEncoding.
                String encoding = chooser.valueView.getText().toString();
                Intent intent = new Intent();
                intent.putExtra("filePath", targetPath);
                intent.putExtra("fileEncoding", encoding);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
    
    /**
     * Returns false for a null or empty path, otherwise whether java.io.File sees any entry there,
     * file or directory alike.
     */
    private boolean fileExists(String path) {
        if (path == null || TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }
}
