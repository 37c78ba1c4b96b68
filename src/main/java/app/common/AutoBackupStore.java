/*
 * Keeps auto-backup entries in a SQLite table keyed by type and path, through one shared helper
 * per application context. getInstance hands out that helper. It builds a new one, closing the
 * old, whenever the application context differs from the one the current helper was made with.
 * getEntries, addEntry and removeEntry each open the database through the helper when they run.
 * Because the pair of type and path is the primary key, an entry is stored at most once, and the
 * boolean results of addEntry and removeEntry report exactly that.
 */
package app.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The auto-backup entries (see AutoBackupEntry for their types), kept in a database; an entry is
 * its type and path.
 */
public class AutoBackupStore extends SQLiteOpenHelper {

    private static AutoBackupStore instance;
    private final Context app;

    private AutoBackupStore(Context app) {
        super(app, "auto_backup.db", null, 1);
        this.app = app;
    }

    public static synchronized AutoBackupStore getInstance(Context context) {
        // One store per application object.
        Context app = context.getApplicationContext();
        // The application context is compared by identity, so a different application object gets
        // a fresh helper; the old one is closed first so its open connection is released.
        if (instance == null || instance.app != app) {
            if (instance != null) {
                instance.close();
            }
            instance = new AutoBackupStore(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite primary key is what lets addEntry ignore duplicates: adding type 1 with
        // path "/a" twice leaves one row.
        db.execSQL("CREATE TABLE entries (type INTEGER, path TEXT, PRIMARY KEY (type, path))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The entries of the type, oldest first. */
    public ArrayList<AutoBackupEntry> getEntries(int type) {
        ArrayList<AutoBackupEntry> result = new ArrayList<>();
        // Ordering by rowid follows insertion order, which is what makes the list oldest first.
        Cursor c = getReadableDatabase().query("entries", new String[]{"path"}, "type = ?",
                new String[]{String.valueOf(type)}, null, null, "rowid");
        try {
            while (c.moveToNext()) {
                AutoBackupEntry entry = new AutoBackupEntry();
                entry.type = type;
                entry.path = c.getString(0);
                result.add(entry);
            }
        } finally {
            c.close();
        }
        return result;
    }

    /** True when the entry was not kept yet. */
    public boolean addEntry(int type, String path) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("path", path);
        // CONFLICT_IGNORE makes a duplicate insert return -1 instead of throwing, so false means
        // the pair was already stored.
        return getWritableDatabase().insertWithOnConflict("entries", null, values,
                SQLiteDatabase.CONFLICT_IGNORE) != -1;
    }

    /** True when the entry was kept. */
    public boolean removeEntry(AutoBackupEntry entry) {
        return getWritableDatabase().delete("entries", "type = ? AND path = ?",
                new String[]{String.valueOf(entry.type), entry.path}) > 0;
    }
}
