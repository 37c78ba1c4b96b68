/*
 * Reads file counts and total sizes from StatisticsDatabase tables and views, and computes
 * filesystem occupancy from block statistics. The constructor initializes the database and maps
 * type codes to view names. The query methods return Pair(count, size), falling back to (0, 0) for
 * an unknown type or a failed query. queryAllMedia collects one pair per category label through a
 * row callback. close shuts the database once.
 */
package app.common;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import com.pelvorix.android.util.Logger;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.util.FsPathUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class StatisticsReader {
   /**
    * The shared instance is initialized in the constructor and closed by close.
    */
   private final StatisticsDatabase database = StatisticsDatabase.getInstance();

   private final HashMap<Integer, String> typeNames;

   /**
    * compareAndSet makes database.close run at most once, even with repeated or concurrent close
    * calls.
    */
   private final AtomicBoolean closed;

   public StatisticsReader() {
      database.init();
      closed = new AtomicBoolean(false);

      // queryByType looks up view names here; key 100 is the one queryGenericStatistics uses.
      typeNames = new HashMap<>();
      typeNames.put(6, "apkview");
      typeNames.put(1, "imageview");
      typeNames.put(2, "audioview");
      typeNames.put(3, "videoview");
      typeNames.put(4, "textview");
      typeNames.put(5, "zipview");
      typeNames.put(7, "encryptview");
      typeNames.put(100, "genericview");
   }

   public void close() {
      if (closed.compareAndSet(false, true)) {
         database.close();
      }
   }

   /**
    * Returns 0 for a null or empty path, and also for a non-root path that does not start with
    * "/". A root path sums every storage path.
    */
   public static long getFilesystemOccupancy(String path) {
      if (TextUtils.isEmpty(path)) {
         return 0;
      }

      long filesystemOccupancy = 0;
      if (PathUtils.isRootPath(path)) {
         // For a root path, the used bytes of every storage path are added together.
         for (String p : PathUtils.getStoragePaths()) {
            long[] spaceInfo = FsPathUtils.getBlockStats(p);
            // Occupancy is the blocks in use times the block size. For example, 600 * 4096 =
            // 2,457,600.
            filesystemOccupancy += spaceInfo[1] * spaceInfo[2];
         }
      } else if (path.startsWith("/")) {
         long[] spaceInfo = FsPathUtils.getBlockStats(path);
         // Any other absolute path uses the same blocks-times-size formula for that path alone.
         filesystemOccupancy += spaceInfo[1] * spaceInfo[2];
      }

      Logger.e("lgf", "getFilesystemOccupancy: " + filesystemOccupancy + "|path:" + path);
      return filesystemOccupancy;
   }

   public Pair<Integer, Long> queryByType(int type, String where) {
      String name = typeNames.get(type);
      // Unknown type codes return (0, 0) without touching the database.
      if (TextUtils.isEmpty(name)) {
         return new Pair<>(0, 0L);
      }

      return queryStatistics(name, where);
   }

   public Pair<Integer, Long> queryByType(int type) {
      return queryByType(type, null);
   }

   public Pair<Integer, Long> queryGenericStatistics(String where) {
      return queryStatistics(typeNames.get(100), where);
   }

   public Pair<Integer, Long> queryGenericStatistics() {
      return queryGenericStatistics(null);
   }

   private Pair<Integer, Long> queryStatistics(String table, String where) {
      long t = System.currentTimeMillis();
      Cursor cursor = null;
      int count = 0;
      long size = 0;

      try {
         // Selects count(*) and sum(size); a null where counts every row, and no selection
         // arguments are passed.
         cursor = database.query(table, new String[]{"count(*)", "sum(size)"}, where, null);
         // With no row, or after an exception that is only printed, the result stays (0, 0). The
         // finally block closes the cursor either way.
         if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getInt(0);
            size = cursor.getLong(1);
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         if (cursor != null) {
            cursor.close();
         }
      }

      Logger.e("StatisticsReader", "query:" + table + ", " + count + "|" + size + ":" + (System.currentTimeMillis() - t) + " ms");
      return new Pair<>(count, size);
   }

   public Map<String, Pair<Integer, Long>> queryAllMedia(String where) {
      Logger.e("StatisticsReader", "getAllMedia");
      long t = System.currentTimeMillis();
      Map<String, Pair<Integer, Long>> result = new HashMap<>();

      StatisticsDatabase.RowCallback callback = new StatisticsDatabase.RowCallback() {
         @Override
         public void onStart(Cursor cursor) {

         }

         @Override
         public void onRow(Cursor cursor) {
            String name = cursor.getString(0);
            int count = cursor.getInt(1);
            long size = cursor.getLong(2);
            Pair<Integer, Long> statistics = new Pair<>(count, size);
            result.put(name, statistics);
            Logger.e("StatisticsReader", "header name:"+name);
         }
      };

      String sql;
      // With no filter the base tables are read; with a filter the view tables are read, with the
      // same where clause added to each of the eight selects.
      if (TextUtils.isEmpty(where)) {
         sql = "select 'pic://', count(*), sum(size) from image "
                 + "union select 'apk://', count(*), sum(size) from apk "
                 + "union select 'music://', count(*), sum(size) from audio "
                 + "union select 'book://', count(*), sum(size) from text "
                 + "union select 'file://', count(*), sum(size) from generic "
                 + "union select 'cmpn://', count(*), sum(size) from zip "
                 + "union select 'encrypt://', count(*), sum(size) from encrypt "
                 + "union select 'video://', count(*), sum(size) from video";
      } else {
         sql = "select 'pic://', count(*), sum(size) from imageview where " + where
                 + " union select 'apk://', count(*), sum(size) from apkview where " + where
                 + " union select 'music://', count(*), sum(size) from audioview where " + where
                 + " union select 'book://', count(*), sum(size) from textview where " + where
                 + " union select 'file://', count(*), sum(size) from genericview where " + where
                 + " union select 'cmpn://', count(*), sum(size) from zipview where " + where
                 + " union select 'encrypt://', count(*), sum(size) from encryptview where " + where
                 + " union select 'video://', count(*), sum(size) from videoview where " + where;
      }

      // The result holds only the rows the callback received, so an empty map means no rows came
      // back.
      database.query(callback, sql, new String[0]);
      Logger.e("StatisticsReader", "all media statistics ms:" + (System.currentTimeMillis() - t));
      return result;
   }
}
