/*
 * Keeps one SQLite table of files keyed by absolute path, holding size, time, FileQuery category
 * and source group. record inserts a single file and ignores a path already present. scan walks
 * every storage root and records the files modified since the last scan, whose time it keeps in
 * shared preferences. query reads rows back for a FileQuery, newest first. getInstance hands out
 * one helper per application object and closes the old helper when that object changes.
 */
package app.common;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's record of new files: a table filled by the new-file jobs and by scans of the storage,
 * which the log and the daily report read.
 */
public class FileSearcher extends SQLiteOpenHelper {

    /**
     * One week in ms: 7 × 86,400,000 = 604,800,000. It is the look-back used while no last_scan
     * value is saved.
     */
    private static final long FIRST_SCAN_WINDOW = 7 * 86400000L;
    private static FileSearcher instance;
    private final Context app;
    private final SharedPreferences state;

    private FileSearcher(Context app) {
        super(app, "new_files.db", null, 1);
        this.app = app;
        state = app.getSharedPreferences("new_files", Context.MODE_PRIVATE);
    }

    public static synchronized FileSearcher getInstance() {
        // One store per application object.
        if (instance == null || instance.app != FexApplication.getInstance()) {
            // Closes the previous helper before a new one opens the same database file for the new
            // application object.
            if (instance != null) {
                instance.close();
            }
            instance = new FileSearcher(FexApplication.getInstance());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // path is the primary key, so record's CONFLICT_IGNORE skips a file that is already
        // stored.
        db.execSQL("CREATE TABLE files (path TEXT PRIMARY KEY, size INTEGER, time INTEGER, category INTEGER, grp TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The recorded files of the query's categories and time range, newest first. */
    public List<FileRecord2> query(FileQuery query) {
        // Every value goes in as a placeholder. For example, categories 1 and 3 give "... category
        // IN (?,?)" with the args [start, end, "1", "3"].
        StringBuilder where = new StringBuilder("time >= ? AND time < ? AND category IN (");
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(query.startTime));
        args.add(String.valueOf(query.endTime));
        for (int i = 0; i < query.categories.size(); i++) {
            where.append(i == 0 ? "?" : ",?");
            args.add(String.valueOf(query.categories.get(i)));
        }
        where.append(")");
        List<FileRecord2> result = new ArrayList<>();
        Cursor c = getReadableDatabase().query("files", null, where.toString(),
                args.toArray(new String[0]), null, null, "time DESC");
        try {
            while (c.moveToNext()) {
                // The column indexes follow the CREATE TABLE order (path, size, time, category,
                // grp), because query asks for all columns by passing null.
                result.add(new FileRecord2(c.getString(0), c.getLong(1), c.getLong(2), c.getInt(3), c.getString(4)));
            }
        } finally {
            // Runs even when reading a row throws, so the cursor is always closed.
            c.close();
        }
        return result;
    }

    /** Records a file that appeared at the time given; true when it was not recorded yet. */
    public boolean record(File file, long time) {
        // Folders, missing paths and hidden files are never stored, and for them the method
        // returns false.
        if (!file.isFile() || file.isHidden()) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("path", file.getAbsolutePath());
        values.put("size", file.length());
        values.put("time", time);
        values.put("category", FileQuery.categoryOf(file.getName()));
        values.put("grp", groupOf(file.getAbsolutePath()));
        // With CONFLICT_IGNORE, insertWithOnConflict returns -1 when the path already exists. A
        // file recorded twice therefore keeps its first time and size, and the second call returns
        // false.
        return getWritableDatabase().insertWithOnConflict("files", null, values,
                SQLiteDatabase.CONFLICT_IGNORE) != -1;
    }

    /**
     * Records the files changed on the storages since the last scan (the first scan looks a week
     * back) and returns how many were new.
     */
    public synchronized int scan() {
        // now is taken before the walk but saved only after it. A file changed during the walk has
        // a modification time at or after now, so the next scan checks it again.
        long now = System.currentTimeMillis();
        long since = state.getLong("last_scan", now - FIRST_SCAN_WINDOW);
        int count = 0;
        for (String root : PathUtils.getStoragePaths()) {
            count += scan(new File(root), since);
        }
        // last_scan moves forward even when some folders could not be listed, so their older
        // changes are not looked at again.
        state.edit().putLong("last_scan", now).apply();
        return count;
    }

    private int scan(File folder, long since) {
        File[] children = folder.listFiles();
        int count = 0;
        // listFiles returns null for an unreadable folder, which the loop treats as empty.
        for (int i = 0; children != null && i < children.length; i++) {
            File child = children[i];
            // Hidden folders are skipped with everything in them. Hidden files do reach record,
            // which rejects them. A recorded file's modification time becomes its time: with since
            // = now − one week, a file modified three days ago is taken.
            if (child.isDirectory() && !child.isHidden()) {
                count += scan(child, since);
            } else if (child.lastModified() >= since && record(child, child.lastModified())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Where a file came from: the package of an app folder, or a known folder of the storage
     * (DCIM, Screenshots, Download, Backups, SDCards for the root); empty otherwise.
     */
    static String groupOf(String path) {
        // Roots are tried in order, and a root that matches but yields no group lets the loop go
        // on to the next root. For example, under root R, "R/a.txt" gives "SDCards",
        // "R/Android/data/com.example.app/f/x.jpg" gives "com.example.app",
        // "R/DCIM/Screenshots/s.png" gives "Screenshots" and "R/DCIM/Camera/p.jpg" gives "DCIM".
        for (String root : PathUtils.getStoragePaths()) {
            // Adding "/" stops a root such as "/storage/a" from matching "/storage/ab/x".
            if (!path.startsWith(root + "/")) {
                continue;
            }
            String[] parts = path.substring(root.length() + 1).split("/");
            if (parts.length == 1) {
                return "SDCards";
            }
            // parts[2] is the folder one level under Android/data or any other folder under
            // Android. More than three parts means the file lies inside that folder, not beside
            // it.
            if ("Android".equals(parts[0]) && parts.length > 3) {
                return parts[2];
            }
            // Screenshots is checked before DCIM, so a Screenshots folder anywhere in the path
            // wins, even one under DCIM.
            if (path.contains("/Screenshots/")) {
                return "Screenshots";
            }
            if ("DCIM".equals(parts[0]) || "Download".equals(parts[0]) || "Backups".equals(parts[0])) {
                return parts[0];
            }
        }
        return "";
    }
}
