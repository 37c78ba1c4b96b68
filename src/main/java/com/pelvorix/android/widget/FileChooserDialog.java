package com.pelvorix.android.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelvorix.android.ui.dialog.ButtonDialog;
import com.pelvorix.fs.FileEntry;
import com.pelvorix.fs.FileFilter;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Browses the storage to choose a folder (or a file): a tap on a folder goes into it, ".." goes up.
 */
public class FileChooserDialog extends ButtonDialog {

    private final FileFilter filter;
    private final ListView listView;
    private final List<FileEntry> entries = new ArrayList<>();
    private FileEntry currentDirectory;
    private boolean showFiles = true;
    private boolean folderOnly;
    private int mode;

    public FileChooserDialog(Activity activity, String startPath, FileFilter filter, int mode) {
        super(activity);
        this.filter = filter;
        this.mode = mode;
        listView = new ListView(activity);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    String up = new File(currentDirectory.getAbsolutePath()).getParent();
                    if (up != null) {
                        browse(up);
                    }
                } else if (entries.get(position - 1).getFileType().isDir()) {
                    browse(entries.get(position - 1).getAbsolutePath());
                }
            }
        });
        setContentView(listView);
        browse(startPath);
    }

    private void browse(String path) {
        currentDirectory = FileSystemManager.getFileEntry(path);
        entries.clear();
        try {
            for (FileEntry entry : currentDirectory.listFiles(filter)) {
                if (entry.getFileType().isDir() || (showFiles && !folderOnly)) {
                    entries.add(entry);
                }
            }
        } catch (FileSystemException e) {
            // An unreadable folder shows empty.
        }
        Collections.sort(entries, new Comparator<FileEntry>() {
            @Override
            public int compare(FileEntry a, FileEntry b) {
                return mode == -2 ? Long.compare(b.lastModified(), a.lastModified())
                        : a.getName().compareToIgnoreCase(b.getName());
            }
        });
        List<String> names = new ArrayList<>();
        names.add("..");
        for (FileEntry entry : entries) {
            names.add(entry.getFileType().isDir() ? entry.getName() + "/" : entry.getName());
        }
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
    }

    public void setShowFiles(boolean showFiles) {
        this.showFiles = showFiles;
        browse(currentDirectory.getAbsolutePath());
    }

    public void setFolderOnly(boolean folderOnly) {
        this.folderOnly = folderOnly;
        browse(currentDirectory.getAbsolutePath());
    }

    /** -2 lists the newest first; other modes list by name. */
    public void setMode(int mode) {
        this.mode = mode;
        browse(currentDirectory.getAbsolutePath());
    }

    public void setTitle(String title) {
        super.setTitle(title);
    }

    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        setConfirmButton(text, listener);
    }

    public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        setCancelButton(text, listener);
    }

    public FileEntry getCurrentDirectory() {
        return currentDirectory;
    }
}
