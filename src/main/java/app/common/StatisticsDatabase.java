/*
 * Keeps the files of the most recent scan in SQLite. saveFiles replaces the whole table in one
 * transaction and gives each file a type code from getType. Readers reach the data through the
 * per-type views, either as a cursor or row by row through RowCallback. The database is created on
 * first open with the table and both names of every view, and the helper is tied to the
 * application instance that getInstance checks.
 */
package app.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.utils.FileEncryptor;
import com.pelvorix.fs.FileEntry;
import com.pelvorix.fs.FileSystemManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The files of the last scan with their type and size, in SQLite. Each type has a view under two
 * names (image and imageview, ...); generic and genericview hold every file.
 */
public class StatisticsDatabase {

    public interface RowCallback {
        void onStart(Cursor cursor);

        void onRow(Cursor cursor);
    }

    /** View names by type code: 1 image ... 7 encrypt. */
    private static final String[] VIEWS = {null, "image", "audio", "video", "text", "zip", "apk", "encrypt"};
    /**
     * Indexed by type code like VIEWS. Index 5 is null, so archives are never matched by category;
     * getType finds them by extension instead.
     */
    private static final String[] CATEGORIES = {null, "pic://", "music://", "video://", "book://", null, "apk://"};
    private static final List<String> ARCHIVES = Arrays.asList("zip", "rar", "7z", "tar", "gz", "bz2", "xz");
    private static StatisticsDatabase instance;

    private final FexApplication application = FexApplication.getInstance();
    /**
     * Version 1 with an empty onUpgrade: onCreate alone defines the schema.
     */
    private final SQLiteOpenHelper helper = new SQLiteOpenHelper(application, "statistics.db", null, 1) {
        @Override
        public void onCreate(SQLiteDatabase db) {
            // The path is the primary key, so one path holds at most one row.
            db.execSQL("create table files (path text primary key, name text, type integer, size integer, modified integer)");
            db.execSQL("create view generic as select * from files");
            db.execSQL("create view genericview as select * from files");
            // For each code it makes two views with the same filter. Code 1, for example, gives
            // "image" and "imageview", both selecting type = 1.
            for (int type = 1; type < VIEWS.length; type++) {
                db.execSQL("create view " + VIEWS[type] + " as select * from files where type = " + type);
                db.execSQL("create view " + VIEWS[type] + "view as select * from files where type = " + type);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    };

    /** One per application: a new one (as each test makes) gets its own. */
    public static synchronized StatisticsDatabase getInstance() {
        // A new application instance gets a new helper rather than one holding the old context.
        if (instance == null || instance.application != FexApplication.getInstance()) {
            instance = new StatisticsDatabase();
        }
        return instance;
    }

    /** The type code of a file name: 1 to 7 as the views, 0 for any other file. */
    public static int getType(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        // The encrypted extension is checked first, so an encrypted picture counts as 7, not 1.
        if (lower.endsWith(FileEncryptor.EXTENSION)) {
            return 7;
        }
        String category = FileSystemManager.getCategory(name);
        for (int type = 1; type < CATEGORIES.length; type++) {
            if (category != null && category.equals(CATEGORIES[type])) {
                return type;
            }
        }
        // Compares the text after the last dot. "a.tar.gz", for example, is tested as "gz" and
        // returns 5.
        return ARCHIVES.contains(lower.substring(lower.lastIndexOf('.') + 1)) ? 5 : 0;
    }

    /** Opens the database, creating it on first use. */
    public void init() {
        // Called ahead of time so that later calls find the database already open.
        helper.getWritableDatabase();
    }

    /** Closes the database; the next call opens it again. */
    public void close() {
        helper.close();
    }

    /** Puts the files of a scan in place of the last one's. */
    public synchronized void saveFiles(List<FileEntry> files) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Clearing and inserting share one transaction: readers see either the last scan or
            // the new one, never a mix. An empty list leaves the table empty.
            db.delete("files", null, null);
            // One ContentValues serves every row because each pass overwrites all five keys.
            ContentValues values = new ContentValues();
            for (FileEntry file : files) {
                values.put("path", file.getPath());
                values.put("name", file.getName());
                values.put("type", getType(file.getName()));
                values.put("size", file.length());
                values.put("modified", file.lastModified());
                // If the list names the same path twice, the later entry replaces the earlier row.
                db.insertWithOnConflict("files", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            // Without this, endTransaction rolls back, and a failure partway keeps the previous
            // scan intact.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public Cursor query(String table, String[] columns, String where, String[] args) {
        // The caller owns the returned cursor and must close it.
        return helper.getReadableDatabase().query(table, columns, where, args, null, null, null);
    }

    /** Runs the statement and hands each row of its answer to the callback. */
    public void query(RowCallback callback, String sql, String[] args) {
        Cursor cursor = helper.getReadableDatabase().rawQuery(sql, args);
        try {
            // onStart sees the cursor before any row, for example to look up column indexes. The
            // cursor is closed afterwards, so the callback must not keep it.
            callback.onStart(cursor);
            while (cursor.moveToNext()) {
                callback.onRow(cursor);
            }
        } finally {
            cursor.close();
        }
    }
}
