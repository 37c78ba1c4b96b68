package com.pelvorix.android.widget;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.ui.dialog.ButtonDialog;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.FileEntry;
import com.pelvorix.fs.FileFilter;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A dialog to pick a folder: it browses from the start path through the entries the filter
 * accepts ("..", at the top, goes up), and getCurrentFolder() is the folder being browsed.
 */
public class FileChooserDialog extends ButtonDialog {

    private final FileFilter filter;
    private final int sortMode;
    private final TextView pathView;
    private final ArrayAdapter<String> adapter;
    private final List<FileEntry> entries = new ArrayList<>();
    private boolean folderOnly;
    private FileEntry current;

    /** sortMode -2 lists the newest first, any other by name. */
    public FileChooserDialog(Activity activity, String startPath, FileFilter filter, int sortMode) {
        super(activity);
        this.filter = filter;
        this.sortMode = sortMode;
        setContentView(R.layout.dialog_file_chooser);
        pathView = (TextView) findViewById(R.id.chooser_path);
        ListView list = (ListView) findViewById(R.id.chooser_list);
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FileEntry entry = entries.get(position);
                if (entry == null) {
                    browse(PathUtils.getParentPath(current.getPath()));
                } else if (entry.getFileType().isDir()) {
                    browse(entry.getPath());
                }
            }
        });
        browse(startPath);
    }

    /** Hides the files, so that only folders are listed. */
    public void setFolderOnly(boolean folderOnly) {
        this.folderOnly = folderOnly;
        browse(current.getPath());
    }

    public FileEntry getCurrentFolder() {
        return current;
    }

    private void browse(String path) {
        current = FileSystemManager.getFileEntry(path);
        pathView.setText(PathUtils.getDisplayPath(path));
        entries.clear();
        adapter.clear();
        if (!PathUtils.isRestricted(path)) {
            entries.add(null);
            adapter.add("..");
        }
        List<FileEntry> children;
        try {
            children = current.listFiles(filter);
        } catch (FileSystemException e) {
            children = new ArrayList<>();
        }
        Collections.sort(children, new Comparator<FileEntry>() {
            @Override
            public int compare(FileEntry a, FileEntry b) {
                return sortMode == -2 ? Long.compare(b.lastModified(), a.lastModified())
                        : a.getName().compareToIgnoreCase(b.getName());
            }
        });
        for (FileEntry child : children) {
            if (!folderOnly || child.getFileType().isDir()) {
                entries.add(child);
                adapter.add(child.getName());
            }
        }
    }
}
