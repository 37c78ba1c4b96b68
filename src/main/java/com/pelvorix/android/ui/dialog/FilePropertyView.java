/*
 * Shows the properties of one or more entries from the same folder, in a view the caller places in
 * a dialog. createView fills every field at once except the size, which shows a loading text.
 * onDialogShow then counts sizes on a background thread and writes the result back on the UI
 * thread, and onDialogDismiss cancels the count. createView must run before onDialogShow, since
 * the result is written into the view it made.
 */
package com.pelvorix.android.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.esclasses.ThemedInflater;
import com.pelvorix.android.util.DeviceChecks;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.TaskScheduler;
import com.pelvorix.fs.FileEntry;
import com.pelvorix.fs.util.FileSizeCounter;
import com.pelvorix.fs.util.FsPathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The properties of one or more entries: name, type, location, size with what it contains, and
 * date. The size is counted in the background while the dialog shows.
 */
public class FilePropertyView {

    private final Activity activity;
    private final String title;
    public final List<FileEntry> files;
    /** The folder the entries are in. */
    public final String path;
    public ButtonDialog dialog;
    private View view;
    private FileSizeCounter counter;

    public FilePropertyView(Activity activity, List<FileEntry> entries, String title) {
        this.activity = activity;
        this.files = entries;
        this.title = title;
        // Takes the folder from the first entry, so the list must not be empty; an empty list
        // throws here.
        this.path = PathUtils.getParentPath(entries.get(0).getAbsolutePath());
    }

    public View createView() {
        view = ThemedInflater.from(activity).inflate(R.layout.file_property_view, null);
        FileEntry first = files.get(0);
        boolean single = files.size() == 1;
        // One entry shows its own name and type; several show the given title and a count.
        setText(R.id.property_name, single ? first.getName() : title);
        setText(R.id.property_type, single ? typeOf(first)
                : activity.getString(R.string.property_multiple, files.size()));
        setText(R.id.property_location, PathUtils.getDisplayPath(path));
        setText(R.id.property_size, activity.getString(R.string.progress_loading));
        setText(R.id.property_date, single
                ? AppSettings.getInstance().getDateFormat().format(first.lastModified()) : "");
        return view;
    }

    private String typeOf(FileEntry entry) {
        if (entry.getFileType().isDir()) {
            return activity.getString(R.string.property_folder);
        }
        String name = entry.getName();
        // Takes the text after the last dot, lowercased, so "Notes.TXT" gives "txt"; a name with
        // no dot gives the whole name, since lastIndexOf returns -1 and the start becomes 0.
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        // Falls back to the bare extension when Android has no MIME type for it.
        return mime != null ? mime : ext;
    }

    private void setText(int id, String text) {
        ((TextView) view.findViewById(id)).setText(text);
    }

    public void onDialogShow() {
        final List<File> list = new ArrayList<>();
        for (FileEntry entry : files) {
            list.add(new File(entry.getAbsolutePath()));
        }
        counter = new FileSizeCounter(null);
        // The background run keeps its own counter, so a later show that replaces counter does not
        // change which count this run reports.
        final FileSizeCounter current = counter;
        TaskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                current.scan(list);
                DeviceChecks.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs only after the scan returns; the text shows the total size, file
                        // count and folder count.
                        setText(R.id.property_size, activity.getString(R.string.property_size,
                                FsPathUtils.formatSize(current.getTotalSize()), current.getFileCount(),
                                current.getFolderCount()));
                    }
                });
            }
        });
    }

    public void onDialogDismiss() {
        if (counter != null) {
            counter.cancel();
        }
    }
}
