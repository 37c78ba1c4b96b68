/*
 * Local file entry extended with the public fields a transfer list row needs: display name, folder
 * facts, record time, peer, direction and check state.
 */
package app.common;

import com.pelvorix.android.view.FileSendView;
import com.pelvorix.fs.FileSystemException;

import java.io.File;

/**
 * A transferred file or folder as the sender page shows it, with its history record and its
 * check state.
 */
public class FileItem2 extends LocalFileEntry {

    /** Shown instead of the file name when set. */
    public String displayName;
    public boolean isFolder;
    public int childCount;
    public long recordTime;
    public String peerName;
    /** HistoryManager.TYPE_SENT or TYPE_RECEIVED. */
    public int transferType;
    public boolean checked;
    public FileSendView.SelectionListener checkListener;

    public FileItem2(File file) {
        super(file);
    }

    public boolean exists() throws FileSystemException {
        // Builds a new File from the path on each call, so the result reflects the disk at that
        // moment.
        return new File(getPath()).exists();
    }
}
