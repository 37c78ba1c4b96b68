/*
 * Builds the daily storage report on a background task: it queries eight file categories, folders
 * included, limited to the previous day's time range, groups the results by group name or parent
 * folder, keeps the first five groups in FileGroup's sort order plus one merged others group, and
 * computes each group's share of the new bytes. Total space of internal and available external
 * storage is also read. onStart is posted to the UI thread before the task is submitted, and the
 * finished DailyReportResult is posted back to onResult; a null callback simply skips both.
 */
package app.common;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.StoragePaths;
import com.pelvorix.android.util.Logger;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.DeviceChecks;
import com.pelvorix.android.util.TaskScheduler;
import com.file.es.explorer.cleaner.manager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DailyReportBuilder {
    /**
     * Tag used for every debug log line written by this builder.
     */
    private final String reportKey = "newFileDaily";


    public interface ReportCallback {
        void onStart();

        void onResult(DailyReportResult result);
    }

    public void generateReport(final ReportCallback callback) {
        notifyStart(callback);

        TaskScheduler.execute(new Runnable() {

            @Override
            public void run() {
                // Time range covering the whole previous day
                long[] range = previousDay(Calendar.getInstance());
                long startTime = range[0];
                long endTime = range[1];

                FileQuery query = new FileQuery();
                query.addCategory(FileQuery.IMAGE);
                query.addCategory(FileQuery.MUSIC);
                query.addCategory(FileQuery.VIDEO);
                query.addCategory(FileQuery.DOCUMENT);
                query.addCategory(FileQuery.ARCHIVE);
                query.addCategory(FileQuery.APK);
                query.addCategory(FileQuery.OTHER);
                query.addCategory(FileQuery.FOLDER);
                query.setTimeRange(startTime, endTime);

                // The query runs on this worker thread; an empty list leads to a report with no
                // groups.
                List<FileRecord2> all = FileSearcher.getInstance().query(query);
                Logger.debug(reportKey, "all files size = " + all.size());

                // Keyed by the raw group name, not the display label, so two raw names that
                // resolve to the same label stay separate groups.
                Map<String, FileGroup> groups = new HashMap<String, FileGroup>();
                for (FileRecord2 record : all) {
                    addToGroup(record.getPath(), record.getGroupName(), record.getSize(), groups);
                }
                List<FileGroup> list = new ArrayList<FileGroup>();
                list.addAll(groups.values());
                Collections.sort(list);
                Logger.debug(reportKey, "all groups size = " + list.size());

                // Keep the largest groups and merge the rest into a single "others" group
                List<FileGroup> result = new ArrayList<FileGroup>();
                final int maxGroupNums = 5;
                long totalSize = 0;
                FileGroup others = null;
                for (int i = 0; i < list.size(); i++) {
                    FileGroup g = list.get(i);
                    // totalSize sums every group, kept or merged, so the percentages computed
                    // later over the kept groups and others together cover the whole total.
                    totalSize += g.size;
                    if (i < maxGroupNums) {
                        g.index = i;
                        result.add(g);
                    } else {
                        // Created lazily, so others exists only when there are more than five
                        // groups; with eight groups, the first five get indexes 0 to 4 and the
                        // other three merge into others, which gets index 5.
                        if (others == null) {
                            others = new FileGroup();
                            others.size = 0;
                            others.name = othersLabel();
                        }
                        others.size += g.size;
                        others.paths.addAll(g.paths);
                    }
                }
                if (others != null) {
                    others.index = result.size();
                    result.add(others);
                }
                Logger.debug(reportKey, "result size = " + result.size());
                Logger.debug(reportKey, "new file total size = " + totalSize);

                List<String> externalVolumes = PathUtils.getExternalVolumes();
                String path = StoragePaths.getInternalPath();
                File primaryStorage = new File(path);
                // File.getTotalSpace and getUsableSpace return 0 when the path does not name a
                // partition.
                long primaryTotal = primaryStorage.getTotalSpace();
                long primaryFree = primaryStorage.getUsableSpace();

                long secondaryTotal = 0;
                // Unavailable volumes are skipped, and only available ones add to secondaryTotal,
                // which becomes externalTotalSpace.
                for (String external : externalVolumes) {
                    if (!PathUtils.isVolumeAvailable(external)) {
                        continue;
                    }

                    File secondaryStorage = new File(external);
                    secondaryTotal += secondaryStorage.getTotalSpace();
                    secondaryStorage.getUsableSpace();
                }

                DailyReportResult report = new DailyReportResult();
                report.newFileSize = totalSize;
                report.externalTotalSpace = secondaryTotal;
                report.setGroups(result);
                // With no new files the two percents describe primary storage instead: value[1] is
                // the free share and value[0] the used share, so 32 GB total with 8 GB usable
                // gives 25 and 75.
                if (result.isEmpty()) {
                    report.hasNewFiles = false;
                    float[] value = new float[2];
                    value[1] = primaryFree * 100.0f / primaryTotal;
                    value[0] = 100.0f - value[1];
                    report.percents = value;
                } else {
                    report.hasNewFiles = true;
                    // One percent per kept group plus others, in result order; groups of 600, 300
                    // and 100 bytes give 60, 30 and 10.
                    float[] value = new float[result.size()];
                    for (int i = 0; i < value.length; i++) {
                        value[i] = result.get(i).size * 100.0f / totalSize;
                    }
                    report.percents = value;
                }
                notifyResult(report, callback);
            }

        });

    }

    /**
     * From midnight to midnight of the day before c's day, in ms. Days are counted back by date,
     * so the first day of a week gives the last day of the week before.
     */
    static long[] previousDay(Calendar c) {
        // Calendar rolls the month and year back as needed, so March 1 steps back to the last day
        // of February.
        c.add(Calendar.DAY_OF_MONTH, -1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long start = c.getTimeInMillis();
        // The end is the next midnight as computed by Calendar, so a 23-hour or 25-hour
        // daylight-saving day gets its real length rather than a fixed 24 hours.
        c.add(Calendar.DAY_OF_MONTH, 1);
        // The passed Calendar is left set to this end value, which is midnight at the start of its
        // original day.
        return new long[]{start, c.getTimeInMillis()};
    }

    /**
     * Files with an empty group name fall back to the name of their parent path; generateReport
     * ignores the returned group.
     */
    private FileGroup addToGroup(String path,String groupName,long size,Map<String,FileGroup> groups) {
        if(TextUtils.isEmpty(groupName)) {
            groupName = PathUtils.getName(PathUtils.getParentPath(path));
        }
        if (groups.containsKey(groupName)) {
            FileGroup g = groups.get(groupName);
            g.size += size;
            g.paths.add(path);
            return g;
        }
        FileGroup g = new FileGroup();
        // The display name is resolved only when a group is first created, and later files under
        // the same key reuse it.
        g.name = resolveGroupName(groupName);
        g.size = size;
        g.paths.add(path);
        groups.put(groupName, g);
        return g;
    }

    /**
     * Maps a few fixed folder names to localized labels and otherwise treats the name as an
     * installed package, returning its app label; any failure, such as an unknown package, is
     * logged and the raw name is returned unchanged.
     */
    public String resolveGroupName(String name) {
        String resolved = name;
        if ("DCIM".equals(name)) {
            resolved = resolveString(R.string.log_txt_dcim);
        } else if ("Screenshots".equals(name)) {
            resolved = resolveString(R.string.log_txt_screenhot);
        } else if ("Download".equals(name)) {
            resolved = resolveString(R.string.log_txt_download);
        } else if ("Backups".equals(name)) {
            resolved = resolveString(R.string.log_txt_backup);
        } else if ("SDCards".equals(name)) {
            resolved = resolveString(R.string.log_txt_root);
        } else {
            // Otherwise the group name is treated as a package name
            try {
                PackageManager pm = FexApplication.getInstance().getPackageManager();
                PackageInfo info = pm.getPackageInfo(name, 0);
                resolved = info.applicationInfo.loadLabel(pm).toString();
            } catch (Exception e) {
                Logger.debug(reportKey, e.toString());
            }
        }
        return resolved;
    }

    private String othersLabel() {
        return resolveString(R.string.others);
    }

    private String resolveString(int res) {
        return FexApplication.getInstance().getString(res);
    }

    private void notifyStart(final ReportCallback callback) {
        DeviceChecks.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != callback) {
                    callback.onStart();
                }
            }
        });
    }

    private void notifyResult(final DailyReportResult result, final ReportCallback callback) {
        DeviceChecks.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != callback) {
                    callback.onResult(result);
                }
            }
        });
    }

    public void cancel() {
    }
}
