/*
 * Keeps the transfer history in one SQLite table of path, time, peer name and direction, reached
 * through a per-application singleton. Writes go through addRecord and removeRecords, which then
 * call every registered listener. Every read loads the whole table newest first through getAll,
 * then filters or groups it in memory. A record's category is not stored; getCategory works it out
 * from the path each time, so it follows the file's current state on disk.
 */
package app.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The transfer history: every file or folder sent or received, kept in a database, newest first.
 * Categories: 1 apps, 2 pictures, 3 music, 4 videos, 5 other files and folders.
 */
public class HistoryManager extends SQLiteOpenHelper {

    public interface ChangeListener {
        void onChanged();
    }

    public static final int TYPE_SENT = 0;
    public static final int TYPE_RECEIVED = 1;

    private static HistoryManager instance;
    private final Context context;
    /**
     * Copy-on-write, so a listener may add or remove listeners while notifyChanged walks the list.
     */
    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();

    private HistoryManager(Context context) {
        super(context, "transfer_history.db", null, 1);
        this.context = context;
    }

    public static synchronized HistoryManager getInstance() {
        Context app = FexApplication.getInstance();
        // A new application (as in each test) opens its own database.
        if (instance == null || instance.context != app) {
            instance = new HistoryManager(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // There is no key or unique column, so the same path may be stored many times, one row per
        // transfer.
        db.execSQL("CREATE TABLE history (path TEXT, time INTEGER, peer TEXT, type INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addListener(ChangeListener listener) {
        listeners.add(listener);
    }

    /** Drops the listeners of the page that closes. */
    public void release() {
        listeners.clear();
    }

    public void addRecord(FileRecord record) {
        ContentValues values = new ContentValues();
        values.put("path", record.path);
        values.put("time", record.recordTime);
        values.put("peer", record.peerName);
        values.put("type", record.transferType);
        getWritableDatabase().insert("history", null, values);
        notifyChanged();
    }

    /**
     * Deletes every row of each path, one statement per path, and notifies once at the end even
     * when nothing matched.
     */
    public void removeRecords(List<String> paths) {
        for (String path : paths) {
            getWritableDatabase().delete("history", "path = ?", new String[]{path});
        }
        notifyChanged();
    }

    private void notifyChanged() {
        for (ChangeListener listener : listeners) {
            listener.onChanged();
        }
    }

    /** The records of a category, newest first. */
    public List<FileRecord> getRecords(int category) {
        List<FileRecord> records = new ArrayList<>();
        for (FileRecord record : getAll()) {
            if (getCategory(record.path) == category) {
                records.add(record);
            }
        }
        return records;
    }

    /** The records by day, newest first; each key is the day, "_" and the group's index. */
    public Map<String, List<FileRecord>> getGroupedRecords() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Map<String, List<FileRecord>> groups = new LinkedHashMap<>();
        String day = null;
        List<FileRecord> group = null;
        for (FileRecord record : getAll()) {
            String recordDay = format.format(record.recordTime);
            // Rows come newest first, so all records of a day are adjacent and each day opens
            // exactly one group. For example, two records from one day and one from the day before
            // give keys day_0 and earlierday_1, holding two records and one. Days are formatted in
            // the device's default time zone.
            if (!recordDay.equals(day)) {
                day = recordDay;
                group = new ArrayList<>();
                groups.put(day + "_" + groups.size(), group);
            }
            group.add(record);
        }
        return groups;
    }

    /** How many files of each category came in after the time given for it. */
    public Map<Integer, Integer> getNewFileCounts(Map<Integer, Long> since) {
        Map<Integer, Integer> counts = new HashMap<>();
        // Every asked category starts at 0, so it appears in the result even with no new files;
        // categories not in since are never counted.
        for (Integer category : since.keySet()) {
            counts.put(category, 0);
        }
        for (FileRecord record : getAll()) {
            Integer category = getCategory(record.path);
            Long time = since.get(category);
            // Only received files strictly newer than their category's time count. With since {2:
            // t}, a received picture at t + 1 adds one, while one at exactly t or a sent one adds
            // none.
            if (record.transferType == TYPE_RECEIVED && time != null && record.recordTime > time) {
                counts.put(category, counts.get(category) + 1);
            }
        }
        return counts;
    }

    private List<FileRecord> getAll() {
        List<FileRecord> records = new ArrayList<>();
        // try-with-resources closes the cursor even when reading a row throws.
        try (Cursor cursor = getReadableDatabase().query("history", new String[]{"path", "time", "peer", "type"},
                null, null, null, null, "time DESC")) {
            while (cursor.moveToNext()) {
                records.add(new FileRecord(cursor.getString(0), cursor.getLong(1), cursor.getString(2),
                        cursor.getInt(3)));
            }
        }
        return records;
    }

    public static int getCategory(String path) {
        // An existing folder on disk is checked first. A path that no longer exists is classed by
        // its name alone, so x/App.APK gives 1 through the case-insensitive test.
        if (new File(path).isDirectory()) {
            return 5;
        }
        if (path.toLowerCase(Locale.ROOT).endsWith(".apk")) {
            return 1;
        }
        switch (FileUtils.getFileType(path)) {
            case FileUtils.TYPE_IMAGE:
                return 2;
            case FileUtils.TYPE_AUDIO:
                return 3;
            case FileUtils.TYPE_VIDEO:
                return 4;
            default:
                return 5;
        }
    }
}
