/*
 * Builds a map from normalized path to ArchiveEntryFile as a subclass's listEntries calls
 * addEntry, creating any absent parent folders on the way. Extraction first walks the chosen
 * subtrees into an ordered map from entry path to target name, creating folders through the task.
 * It then lets readEntries stream the files, each one through writeEntry. open must run before the
 * tree is used: getEntry, isEncrypted and extractEntries call it when root is null, and release or
 * close return to that state.
 */
package app.common;

import com.pelvorix.io.model.ArchiveEntryFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An archive read as a tree of ArchiveEntryFile under the root "/". Subclasses list the raw
 * entries and stream the chosen ones out; this class builds the tree, picks the targets, asks for
 * the password through the ExtractTask and writes the files. A failure that comes from a wrong
 * password is an IOException whose message holds "WRONG PASSWORD".
 */
public abstract class ArchiveFile {

    protected final String path;
    protected final String charset;
    protected String password;
    /**
     * Keys are normalized paths such as "/a/b.txt", and "/" maps to root.
     */
    private final Map<String, ArchiveEntryFile> entries = new HashMap<>();
    private ArchiveEntryFile root;
    /**
     * running and cancelled are volatile because they are read across threads, since cancel and
     * isRunning can be called while readEntries runs.
     */
    private volatile boolean running;
    private volatile boolean cancelled;
    /**
     * The index handed to onEntryStarted, counting the files of one extraction from 0.
     */
    private int entryId;

    protected ArchiveFile(String path, String charset) {
        this.path = path;
        this.charset = charset;
    }

    /** Hands each entry of the archive to addEntry. */
    protected abstract void listEntries() throws IOException;

    /** Hands each file entry whose path is a key of targets to writeEntry, with its data. */
    protected abstract void readEntries(Map<String, String> targets, ExtractTask task) throws IOException;

    public String getFilePath() {
        return path;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /** Reads the list of entries. */
    public synchronized void open() throws IOException {
        // Reopening starts from an empty tree, so calling open twice does not duplicate entries.
        entries.clear();
        root = new ArchiveEntryFile("/", null, true, false);
        entries.put("/", root);
        listEntries();
    }

    public File getRoot() {
        return root;
    }

    public ArchiveEntryFile getEntry(String entryPath) throws IOException {
        if (root == null) {
            open();
        }
        return entries.get(normalize(entryPath));
    }

    public boolean isEncrypted() throws IOException {
        if (root == null) {
            open();
        }
        for (ArchiveEntryFile entry : entries.values()) {
            if (entry.isEncrypted()) {
                return true;
            }
        }
        return false;
    }

    /** Tries the password on the smallest encrypted entry; the archive keeps its own password. */
    public boolean checkPassword(String password) {
        // The given password is swapped in only for this probe and restored in finally, whatever
        // the outcome.
        String old = this.password;
        this.password = password;
        try {
            open();
            ArchiveEntryFile probe = null;
            for (ArchiveEntryFile entry : entries.values()) {
                // The smallest encrypted file is chosen so the check reads as little as possible.
                // With no encrypted file the check passes without reading anything.
                if (entry.isEncrypted() && entry.isFile() && (probe == null || entry.length() < probe.length())) {
                    probe = entry;
                }
            }
            if (probe != null) {
                // A null task makes writeEntry only read the data, so a wrong password shows up as
                // an IOException and the method returns false.
                readEntries(Collections.singletonMap(probe.getPath(), probe.getName()), null);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            this.password = old;
        }
    }

    public void extractAll(ExtractTask task) throws IOException {
        extractEntries(Collections.singletonList("/"), task);
    }

    /** Each chosen entry lands in the task's folder under its own name, a folder with all it holds. */
    public void extractEntries(List<String> paths, ExtractTask task) throws IOException {
        if (root == null) {
            open();
        }
        Map<String, String> targets = new LinkedHashMap<>();
        for (String entryPath : paths) {
            ArchiveEntryFile entry = entries.get(normalize(entryPath));
            if (entry != null) {
                // Target names are cut at the chosen entry's parent so the entry keeps its own
                // name. Extracting /a/b gives prefix 3, so "/a/b/c.txt" becomes "b/c.txt", while
                // the root gives prefix 1 and "/x.txt" becomes "x.txt".
                String parent = entry == root ? "/" : entry.getParent();
                collect(entry, parent.length() == 1 ? 1 : parent.length() + 1, targets, task);
            }
        }
        long size = 0;
        for (String entryPath : targets.keySet()) {
            // The total size sums only files, since only files become targets.
            size += entries.get(entryPath).length();
        }
        task.setTotal(targets.size(), size);
        // State is reset for each extraction, so a cancel from an earlier run does not stop this
        // one; running drops back in finally even on error.
        running = true;
        cancelled = false;
        entryId = 0;
        try {
            readEntries(targets, task);
        } finally {
            running = false;
        }
    }

    private void collect(ArchiveEntryFile entry, int prefix, Map<String, String> targets, ExtractTask task)
            throws IOException {
        if (entry.isFile()) {
            targets.put(entry.getPath(), entry.getPath().substring(prefix));
            return;
        }
        // The root gets no folder of its own, so its contents go straight into the task's folder.
        if (entry != root) {
            task.createFolder(entry.getPath().substring(prefix));
        }
        for (File child : entry.listFiles()) {
            collect((ArchiveEntryFile) child, prefix, targets, task);
        }
    }

    /** Stops a running extraction. */
    public void cancel() {
        cancelled = true;
    }

    public boolean isRunning() {
        return running;
    }

    protected boolean isStopped(ExtractTask task) {
        return cancelled || (task != null && task.isCancelled());
    }

    /** Drops the list of entries. */
    public synchronized void release() {
        entries.clear();
        root = null;
    }

    /** Each read opens the archive anew, so closing only drops what was read. */
    public void close() throws IOException {
        release();
    }

    /** Asks the task for the password when there is none; false when none was given. */
    protected boolean ensurePassword(ExtractTask task) {
        if (password == null && task != null) {
            password = task.requestPassword();
        }
        return password != null;
    }

    /** The error to report for a failed read: with a password given, an encrypted entry failed on it. */
    protected IOException failure(IOException e, boolean encrypted) {
        return encrypted && password != null ? new IOException("WRONG PASSWORD", e) : e;
    }

    protected void addEntry(String name, boolean directory, long size, long time, boolean encrypted) {
        String entryPath = normalize(name);
        // A duplicate name keeps the first entry. This check also ends the recursion for parents
        // that were already added.
        if (entries.containsKey(entryPath)) {
            return;
        }
        String parentPath = new File(entryPath).getParent();
        ArchiveEntryFile parent = entries.get(parentPath);
        // Missing parents are added recursively up to "/", which open put in the map, so the
        // recursion always ends.
        if (parent == null) {
            // A folder the archive holds no entry of: it takes the archive's time.
            addEntry(parentPath, true, 0, new File(path).lastModified(), false);
            parent = entries.get(parentPath);
        }
        ArchiveEntryFile entry = new ArchiveEntryFile(entryPath, parent, directory, encrypted);
        entry.setDetails(size, time);
        entries.put(entryPath, entry);
    }

    /** "/" followed by the name's parts; empty, "." and ".." parts are dropped. */
    protected static String normalize(String name) {
        StringBuilder result = new StringBuilder();
        // Backslashes count as separators, and ".." is dropped rather than resolved, so "a\..\b"
        // becomes "/a/b".
        for (String part : name.replace('\\', '/').split("/")) {
            if (!part.isEmpty() && !".".equals(part) && !"..".equals(part)) {
                result.append('/').append(part);
            }
        }
        return result.length() == 0 ? "/" : result.toString();
    }

    /** Writes one entry's data to its target; without a task the data is only read (a password check). */
    protected void writeEntry(InputStream in, String entryPath, String target, ExtractTask task) throws IOException {
        ArchiveEntryFile entry = entries.get(entryPath);
        File file = null;
        if (task != null) {
            task.currentEntry = entry;
            task.onEntryStarted(entry.getName(), entry.length(), entryId++);
            file = task.getTarget(target);
            // When the task gives a null target, this entry is skipped and its data is left
            // unread.
            if (file == null) {
                return;
            }
        }
        byte[] buffer = new byte[8192];
        // With no task, out is null and the loop only drains the stream.
        try (OutputStream out = file == null ? null : new FileOutputStream(file)) {
            // The stop check runs before each buffer, so a cancel ends the copy within one 8 KB
            // read.
            while (!isStopped(task)) {
                int count;
                try {
                    count = in.read(buffer);
                } catch (IOException e) {
                    throw failure(e, entry.isEncrypted());
                }
                if (count < 0) {
                    break;
                }
                if (out != null) {
                    out.write(buffer, 0, count);
                    task.onProgress(count);
                }
            }
        } catch (IOException e) {
            // A failed read or write removes the partial file before the error is rethrown.
            if (file != null) {
                file.delete();
            }
            throw e;
        }
        if (file != null) {
            // A stopped extraction deletes the partly written file and reports no finish.
            if (isStopped(task)) {
                file.delete();
                return;
            }
            if (entry.lastModified() > 0) {
                file.setLastModified(entry.lastModified());
            }
            task.onEntryFinished(file);
        }
    }
}
