/*
 * Shows the daily report: DailyReportBuilder produces the result, and its callbacks fill the
 * summary and the list. With new files, one group per source is built with its files as children
 * and handed to a DailyFileAdapter, and a tap opens the file in the app. Without new files only
 * the summary shows and the list is hidden. The build is cancelled when the page is destroyed.
 */
package com.pelvorix.android.pop.app.analysis.daily;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.TextView;

import app.common.BaseActivity;
import app.common.BaseGroupAdapter;
import app.common.ChildModel;
import app.common.DailyFileAdapter;
import app.common.DailyReportBuilder;
import app.common.DailyReportResult;
import app.common.FileGroup;
import app.common.GroupModel;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.view.utils.OpenFileUtils;
import com.pelvorix.fs.util.FsPathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The daily report's page: yesterday's new files by source, largest first, or the storage use
 * when there were none.
 */
public class DailyReportActivity extends BaseActivity {

    /**
     * One builder per page, so onDestroy cancels only the build that this page started.
     */
    private final DailyReportBuilder builder = new DailyReportBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_report);
        setTitle(R.string.daily_report_title);
        final TextView summary = findViewById(R.id.daily_report_summary);
        final RecyclerView list = findViewById(R.id.daily_report_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        builder.generateReport(new DailyReportBuilder.ReportCallback() {
            @Override
            public void onStart() {
                // Shown until the result arrives.
                summary.setText(R.string.progress_loading);
            }

            @Override
            public void onResult(DailyReportResult result) {
                if (!result.hasNewFiles) {
                    // Both values are rounded to whole numbers for the text, e.g. 37.6 shows as
                    // 38.
                    summary.setText(getString(R.string.daily_report_no_files,
                            Math.round(result.percents[0]), Math.round(result.percents[1])));
                    list.setVisibility(View.GONE);
                    return;
                }
                summary.setText(getString(R.string.daily_report_summary, FsPathUtils.formatSize(result.newFileSize)));
                // Insertion order keeps the groups in the order getGroups returns them.
                LinkedHashMap<GroupModel.GroupItem, List<ChildModel.ChildItem>> data = new LinkedHashMap<>();
                for (FileGroup group : result.getGroups()) {
                    GroupModel.GroupItem item = new GroupModel.GroupItem();
                    item.name = group.name;
                    item.size = group.size;
                    // The group's index picks its share from result.percents.
                    item.percent = result.percents[group.index];
                    List<ChildModel.ChildItem> children = new ArrayList<>();
                    for (String path : group.paths) {
                        ChildModel.ChildItem child = new ChildModel.ChildItem();
                        child.path = path;
                        child.name = new File(path).getName();
                        // Sizes are read from disk at this point; a file deleted since the report
                        // was built gives 0 from File.length.
                        child.size = new File(path).length();
                        children.add(child);
                    }
                    data.put(item, children);
                }
                DailyFileAdapter adapter = new DailyFileAdapter(DailyReportActivity.this, new DailyFileAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(BaseGroupAdapter.ChildInfo childInfo, ChildModel.ChildItem data) {
                        // A tap opens the child's path; the group and child position passed in are
                        // not used.
                        OpenFileUtils.openInternally(DailyReportActivity.this, data.path);
                    }
                });
                adapter.setData(data, new SparseBooleanArray());
                list.setAdapter(adapter);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the build this page started before the activity's own teardown.
        builder.cancel();
        super.onDestroy();
    }
}
