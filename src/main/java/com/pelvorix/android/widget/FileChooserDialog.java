/*
 * A dialog that browses folders from a start path and passes a tapped file to its listener. open
 * lists a folder through the filter, drops files when they are hidden or only folders are wanted,
 * sorts what is left and tells the adapter. Every setter reopens the current path, so a change
 * shows at once. Below the start path the adapter puts a ".." row at position 0, which shifts the
 * entry positions by one. A tap on ".." opens the parent folder, a tap on a folder opens it, and a
 * tap on a file goes to the listener.
 */
package com.pelvorix.android.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.esclasses.ThemedInflater;
import com.pelvorix.android.ui.dialog.ButtonDialog;
import com.pelvorix.android.view.BaseExplorerView;
import com.pelvorix.fs.FileEntry;
import com.pelvorix.fs.FileFilter;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;

import app.common.FileComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Browses the folders below a start path and hands a chosen file to the listener. The filter
 * decides which entries are listed; a folder opens on a tap and ".." goes back up.
 */
public class FileChooserDialog extends ButtonDialog {

    private final String startPath;
    private final FileFilter filter;
    private final List<FileEntry> entries = new ArrayList<>();
    /**
     * The folder now listed; open sets it before listing, so it moves to the new path even when
     * the listing fails.
     */
    private String path;
    private BaseExplorerView.FileSelectListener listener;
    private boolean showFiles = true;
    private boolean folderOnly;
    private int mode;
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Adds one row for ".." below the start path; for example, three entries in a
            // subfolder give four rows.
            return entries.size() + (isAtStart() ? 0 : 1);
        }

        @Override
        public FileEntry getItem(int position) {
            // Returns null for the ".." row, and the click handler treats null as going up.
            return isAtStart() ? entries.get(position) : position == 0 ? null : entries.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                // A recycled row may be passed in, so every field below is set again on each call.
                view = ThemedInflater.from(mContext).inflate(R.layout.file_list_item, parent, false);
            }
            FileEntry entry = getItem(position);
            boolean dir = entry == null || entry.getFileType().isDir();
            ((ImageView) view.findViewById(R.id.file_icon)).setImageResource(dir ? R.drawable.ic_folder : R.drawable.ic_file);
            ((TextView) view.findViewById(R.id.file_name)).setText(entry == null ? ".." : entry.getName());
            ((TextView) view.findViewById(R.id.file_info)).setText(null);
            return view;
        }
    };

    public FileChooserDialog(Context context, String startPath, FileFilter filter) {
        super(context);
        this.startPath = startPath;
        this.filter = filter;
        // Runs after filter is assigned because open lists through it; the adapter is attached
        // just after and shows the filled entries.
        open(startPath);
        ListView list = new ListView(context);
        list.setId(R.id.file_chooser_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FileEntry entry = (FileEntry) adapter.getItem(position);
                if (entry == null) {
                    // Goes up one folder; the ".." row is absent at the start path, so the list
                    // never goes up from the start itself.
                    open(new File(path).getParent());
                } else if (entry.getFileType().isDir()) {
                    open(entry.getPath());
                } else if (listener != null) {
                    // With no listener set, a tapped file does nothing.
                    listener.onFileSelected(entry);
                }
            }
        });
        setContentView(list);
    }

    /** mode -2 lists the newest first; other modes list as the explorer sorts. */
    public FileChooserDialog(Activity activity, String startPath, FileFilter filter, int mode) {
        this(activity, startPath, filter);
        setMode(mode);
    }

    /** Starts at the folder of startPath when that is a file; picking several is not offered. */
    public FileChooserDialog(Activity activity, String startPath, FileFilter filter, boolean folderOnly,
                             boolean multiSelect) {
        // A file path starts the dialog in that file's folder.
        this(activity, new File(startPath).isFile() ? new File(startPath).getParent() : startPath, filter);
        setFolderOnly(folderOnly);
    }

    public void setShowFiles(boolean showFiles) {
        this.showFiles = showFiles;
        open(path);
    }

    public void setFolderOnly(boolean folderOnly) {
        this.folderOnly = folderOnly;
        open(path);
    }

    public void setMode(int mode) {
        this.mode = mode;
        open(path);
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
        return FileSystemManager.getFileEntry(path);
    }

    public FileEntry getCurrentFolder() {
        return getCurrentDirectory();
    }

    public void setOnFileSelectListener(BaseExplorerView.FileSelectListener listener) {
        this.listener = listener;
    }

    private boolean isAtStart() {
        // Compares File objects, so the path and the start still match when one is written with a
        // trailing separator and the other without.
        return new File(path).equals(new File(startPath));
    }

    private void open(String folder) {
        path = folder;
        entries.clear();
        try {
            entries.addAll(FileSystemManager.getFileEntry(folder).listFiles(filter));
            for (Iterator<FileEntry> it = entries.iterator(); it.hasNext(); ) {
                // For example, with showFiles true and folderOnly false, files stay; with
                // showFiles false or folderOnly true, they are removed.
                if (!it.next().getFileType().isDir() && (!showFiles || folderOnly)) {
                    it.remove();
                }
            }
            // Any mode but -2 uses FileComparator(true); -2 compares lastModified in reverse, so
            // newer entries come first.
            Collections.sort(entries, mode != -2 ? new FileComparator(true) : new Comparator<FileEntry>() {
                @Override
                public int compare(FileEntry a, FileEntry b) {
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
        } catch (FileSystemException e) {
            // An unreadable folder shows empty.
        }
        // Runs even after a failure, so the list shows the now empty folder instead of the
        // previous one.
        adapter.notifyDataSetChanged();
    }
}
