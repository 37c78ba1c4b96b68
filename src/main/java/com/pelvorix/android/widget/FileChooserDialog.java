package com.pelvorix.android.widget;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.common.FileComparator;
import app.common.LocalFileEntry;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.esclasses.ThemedInflater;
import com.pelvorix.android.ui.dialog.ButtonDialog;
import com.pelvorix.fs.FileEntry;
import com.pelvorix.fs.FileFilter;
import com.pelvorix.fs.FileSystemException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A folder browser: ".." goes up, a folder goes in; the caller's confirm button takes the folder
 * being browsed (getCurrentFolder).
 */
public class FileChooserDialog extends ButtonDialog {

    private final FileFilter filter;
    private final boolean folderOnly;
    private final TextView pathView;
    private final ArrayAdapter<String> adapter;
    private final List<FileEntry> shown = new ArrayList<>();
    private FileEntry currentFolder;

    /** Files are listed too unless folderOnly; picking several is not offered. */
    public FileChooserDialog(Activity activity, String startPath, FileFilter filter, boolean folderOnly,
                             boolean multiSelect) {
        super(activity);
        this.filter = filter;
        this.folderOnly = folderOnly;
        View view = ThemedInflater.from(activity).inflate(R.layout.dialog_file_chooser, null);
        pathView = view.findViewById(R.id.chooser_path);
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
        ListView list = view.findViewById(R.id.chooser_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                if (shown.get(position).getFileType().isDir()) {
                    browse(shown.get(position));
                }
            }
        });
        setContentView(view);
        File start = new File(startPath);
        while (!start.isDirectory() && start.getParentFile() != null) {
            start = start.getParentFile();
        }
        browse(new LocalFileEntry(start));
    }

    private void browse(FileEntry folder) {
        currentFolder = folder;
        pathView.setText(folder.getPath());
        shown.clear();
        adapter.clear();
        File parent = new File(folder.getPath()).getParentFile();
        if (parent != null) {
            shown.add(new LocalFileEntry(parent));
            adapter.add("..");
        }
        try {
            List<FileEntry> children = folder.listFiles(filter);
            Collections.sort(children, new FileComparator(true));
            for (FileEntry child : children) {
                if (!folderOnly || child.getFileType().isDir()) {
                    shown.add(child);
                    adapter.add(child.getName());
                }
            }
        } catch (FileSystemException ignored) {
            // An unreadable folder is shown empty.
        }
    }

    public FileEntry getCurrentFolder() {
        return currentFolder;
    }
}
