package com.pelvorix.android.pop.view;

import android.os.Bundle;
import android.widget.FrameLayout;

import app.common.BaseActivity;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.AppSettings2;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.view.BaseExplorerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: a toolbar over the current page. Pages are kept as a stack, so back returns
 * to the page before.
 */
public class FileExplorerActivity extends BaseActivity {

    public static final String HOME_PATH = "#home_page#";

    private static FileExplorerActivity instance;
    private static FileExplorerActivity activeInstance;

    public final List<BaseExplorerView> explorerViews = new ArrayList<>();
    private FrameLayout contentView;

    /** The explorer that was created last, or null. */
    public static FileExplorerActivity getInstance() {
        return instance;
    }

    /** The explorer in the foreground, or null. */
    public static FileExplorerActivity getActiveInstance() {
        return activeInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_file_explorer);
        contentView = findViewById(R.id.content_frame);
        if (savedInstanceState == null) {
            AppSettings2.getInstance().increaseLaunchCount();
            StatisticsManager.getInstance().onEvent("explorer_open", getIntent().getStringExtra("splash"));
        }
        openPath(HOME_PATH);
    }

    public void openPath(String path) {
        BaseExplorerView view = createView(path);
        if (view != null) {
            explorerViews.add(view);
            showView(view);
        }
    }

    /** The page for a path, chosen by its scheme; null when no page shows that path. */
    protected BaseExplorerView createView(String path) {
        return null;
    }

    private void showView(BaseExplorerView view) {
        contentView.removeAllViews();
        contentView.addView(view.getView());
    }

    public BaseExplorerView getCurrentView() {
        return explorerViews.isEmpty() ? null : explorerViews.get(explorerViews.size() - 1);
    }

    @Override
    public void onBackPressed() {
        if (explorerViews.size() > 1) {
            explorerViews.remove(explorerViews.size() - 1).onDestroy();
            showView(getCurrentView());
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        activeInstance = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (activeInstance == this) {
            activeInstance = null;
        }
    }

    @Override
    protected void onDestroy() {
        for (BaseExplorerView view : explorerViews) {
            view.onDestroy();
        }
        explorerViews.clear();
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
