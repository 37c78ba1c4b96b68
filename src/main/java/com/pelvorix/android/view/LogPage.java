/*
 * Shows the log of files as a list page, with a LogManager loading the entries into a RecyclerView
 * and reporting load start and finish through a callback that switches between the progress bar,
 * the empty text, the list and a new-count toast. Two filter dialogs, for file type and for APK
 * source, write their choices into fields here and into the manager with filter mode 1 or 2, then
 * clear and force a refresh, while resetFilters sets mode 0. loadFile reads the entry parameters,
 * records one statistics event per known source, resets the filters and refreshes. A dismissible
 * top bar links to a settings screen chosen by the input source, and its closed flags and show
 * counts live in AppSettings2.
 */
package com.pelvorix.android.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvorix.android.biz.cards.cardfactory.CardAdapter;
import com.pelvorix.android.biz.cards.cardfactory.CmsCardChangeListener;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.PopPreferenceActivity;
import com.pelvorix.android.pop.app.log.LogChooseFileTypeItem;
import com.pelvorix.android.pop.app.log.LogSourceConstants;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.dialog.ButtonDialog;
import com.pelvorix.android.ui.fastscroller.vertical.VerticalRecyclerViewFastScroller;
import com.pelvorix.android.ui.floatingwindows.FloatingWindowConstants;
import com.pelvorix.android.ui.navigation.NavigationUtils;
import com.pelvorix.android.ui.preference.TabletSettingsActivity;
import com.pelvorix.android.util.Logger;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileEntry;
import com.pelvorix.fs.LogRootFolder;
import com.file.es.explorer.cleaner.manager.R;

import app.common.FileContext;
import app.common.NewFileNotifySource;
import app.common.NotificationHelper;
import app.common.SummarySource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * context, callback, currentFile and findView are not declared here, so they come from
 * BaseExplorerView.
 */
public class LogPage extends BaseExplorerView {


    /**
     * Set from the "input" parameter in loadFile, which gives an empty string when the key is
     * absent. Each comparison calls equals on the constant, so a null value simply matches no
     * source.
     */
    private String inputSource = null;
    private RecyclerView logList;
    private TextView emptyText;
    private LinearLayout progressBar;
    private SwipeRefreshLayout refreshLayout;
    private TextView toastView;
    private VerticalRecyclerViewFastScroller fastScroller;
    private com.pelvorix.android.pop.app.log.LogManager logManager;
    /**
     * Replaced, never mutated, by the file-type dialog or resetFilters. After each load, a
     * non-empty map triggers the file-type reminder check.
     */
    private HashMap<Integer, Integer> fileTypeSelection = new HashMap<>();
    /**
     * Field initializers run after the BaseExplorerView constructor returns, so this load sees
     * whatever context that constructor set. The list is handed back to the file-type dialog so
     * earlier choices reappear.
     */
    private List<LogChooseFileTypeItem> fileTypeItems = com.pelvorix.android.pop.app.log.LogFileTypeLoader.loadItems(context);
    /**
     * apkTypeItems and apkFromItems hold the lists returned by the APK dialog. A non-empty
     * apkTypeItems triggers the APK reminder check after a load.
     */
    private ArrayList<LogChooseFileTypeItem> apkTypeItems = new ArrayList<>();
    private ArrayList<LogChooseFileTypeItem> apkFromItems = new ArrayList<>();

    private LinearLayout fileTypeContainer;
    private LinearLayout apkFromContainer;
    private ImageView fileTypeArrow;
    private ImageView apkFromArrow;

    /**
     * Set true by a confirmed dialog choice and set false when the matching reminder is shown, so
     * each choice prompts at most one reminder. onReset and resetFilters also clear both flags.
     */
    private boolean fileTypeChanged;
    private boolean apkFromChanged;

    /**
     * Holds the last non-empty category title. An empty title from the dialog keeps the previous
     * name, and initFilterViews uses it as the label when present.
     */
    private String fileTypeName;
    private String apkFromName;
    /**
     * Passed to the APK dialog so it knows whether a choice was already made. It becomes true on
     * the first confirmation and false again in resetFilters.
     */
    private boolean apkFromFilterSet;

    private TextView fileTypeCategoryView;
    private TextView apkFromCategoryView;

    /**
     * These references are kept so onConfigurationChanged can relayout the dialogs. Each show
     * replaces the previous instance.
     */
    private com.pelvorix.android.widget.FileTypeFilterDialog fileTypeDialog;
    private com.pelvorix.android.widget.ApkFromFilterDialog apkFromDialog;

    private com.pelvorix.android.widget.FileTypeNewFileDialog fileTypeNewFileDialog;
    private com.pelvorix.android.widget.ApkNewFileDialog apkNewFileDialog;
    private View topBar;
    private TextView topTextView;
    private TextView analyzeButton;
    private Button closeButton;

    public LogPage(Activity activity, FileContext fileContext, BaseExplorerView.ViewCallback callback) {
        super(activity, fileContext, callback);
    }


    /**
     * Must run before loadFile or resetFilters, which use the views, filter labels and
     * logManager created here.
     */
    @Override
    protected void initView() {
        // The ids are resolved in the layout named by getLayoutId.
        logList = (RecyclerView) findView(R.id.log_lst);
        emptyText = (TextView) findView(R.id.log_emp);
        progressBar = (LinearLayout) findView(R.id.log_prg);
        fastScroller = (VerticalRecyclerViewFastScroller) findView(R.id.fast_scroller);
        refreshLayout = (SwipeRefreshLayout) findView(R.id.log_refresh_layout);
        toastView = (TextView) findView(R.id.log_toast);
        // The fast scroller is optional, so without it the list keeps its default scrollbar.
        if(fastScroller!=null) {
            fastScroller.setRecyclerView(logList);
            // Below Ice Cream Sandwich the fast scroller is hidden and the native scrollbar is
            // used. Otherwise the scroller follows list scrolls and the native bar is turned off
            // so that only one shows; INVISIBLE keeps its layout space.
            if (Build.VERSION.SDK_INT<Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                fastScroller.setVisibility(View.GONE);
                logList.setVerticalScrollBarEnabled(true);
            } else {
                logList.addOnScrollListener(fastScroller.getOnScrollListener());
                fastScroller.setVisibility(View.INVISIBLE);
                logList.setVerticalScrollBarEnabled(false);
            }
        }

        topBar = findView(R.id.log_top);
        topTextView = (TextView)findView(R.id.tv_first);
        analyzeButton = (TextView)findView(R.id.btn_analyze);
        analyzeButton.setBackgroundResource(R.drawable.btn_60_02_selector);
        closeButton = (Button)findView(R.id.btn_close);
        analyzeButton.setText(R.string.log_top_txt_btn);
        analyzeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Any source other than the floating window, including summaries and unknown
                // values, marks the notification bar as closed.
                if (FloatingWindowConstants.INPUT_FLOAT.equals(inputSource)) {
                    com.pelvorix.android.pop.AppSettings2.getInstance().setFloatTopBarClosed();
                } else {
                    com.pelvorix.android.pop.AppSettings2.getInstance().setNotificationTopBarClosed();
                }
                topBar.setVisibility(View.GONE);
                // Opens a settings screen only for the float and notification sources; for other
                // sources it does nothing.
                onTopBarAction();
            }
        });
        // Records the same closed flag as the analyze button but opens no settings.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FloatingWindowConstants.INPUT_FLOAT.equals(inputSource)) {
                    com.pelvorix.android.pop.AppSettings2.getInstance().setFloatTopBarClosed();
                } else {
                    com.pelvorix.android.pop.AppSettings2.getInstance().setNotificationTopBarClosed();
                }
                topBar.setVisibility(View.GONE);
            }
        });
        // Runs after logList and the status views are found, because the manager is built with
        // logList and its callback writes to those views.
        initLogManager();
        refreshLayout.setColorSchemeColors(context.getResources()
                .getColor(R.color.es_blue));
        // A pull clears the data and forces a full reload. The spinner is stopped in
        // onLoadFinished.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                logManager.clearData();
                logManager.setForceRefresh(true);
                logManager.refresh(true);
            }
        });

        initFilterViews();
    }

    private void initLogManager() {
        logManager = new com.pelvorix.android.pop.app.log.LogManager(context, logList);
        logManager.setCallback(new com.pelvorix.android.pop.app.log.LogManager.Callback() {
            @Override
            public void onLoadStart(boolean isLogsDataSetChanged) {

                // When the data set changed, the list and empty text are hidden but no spinner is
                // shown.
                if (!isLogsDataSetChanged) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                emptyText.setVisibility(View.GONE);
                logList.setVisibility(View.GONE);
            }

            @Override
            public void onLoadFinished(int itemCount, int newLogsCount) {

                // Ends the swipe spinner whether the load came from a pull or elsewhere.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }

                // For example, 3 new logs picks the plural form for 3 and formats 3 into it, then
                // shows the toast.
                if (newLogsCount > 0) {
                    toastView.setText(context.getResources()
                            .getQuantityString(R.plurals.log_new_count,
                                    newLogsCount, newLogsCount));
                    showNewLogToast();
                }

                // The callback is optional, and a null callback is skipped.
                if (callback != null) {
                    callback.onLoaded(LogPage.this, true);
                }

                progressBar.setVisibility(View.GONE);
                // An item count of 0 shows the empty text and hides the list.
                if (itemCount > 0) {
                    emptyText.setVisibility(View.GONE);
                    logList.setVisibility(View.VISIBLE);
                } else {
                    emptyText.setVisibility(View.VISIBLE);
                    logList.setVisibility(View.GONE);
                }

                // Runs after every load, but only when a choice exists. The show methods add
                // further gates, so most loads open no dialog.
                if (fileTypeSelection.size() != 0) {
                    showFileTypeNewFileReminder();
                }
                if (apkTypeItems.size() != 0) {
                    showApkNewFileReminder();
                }
            }
        });
        logManager.setCardChangeListener(new CmsCardChangeListener() {

        });
    }

    /**
     * Always opens a fresh dialog rather than toggling. The arrow points at 0 degrees while the
     * dialog is open, and the dismiss listener turns it back to 180.
     */
    private void toggleFileTypePanel() {
        showFileTypeDialog();
        fileTypeArrow.setRotation(0);
    }


    private void toggleApkFromPanel() {
        showApkFromDialog();
        apkFromArrow.setRotation(0);

    }

    /**
     * Each call builds a new dialog seeded with the current fileTypeItems. Confirming stores the
     * choice, switches to filter mode 1 and reloads from scratch.
     */
    private void showFileTypeDialog() {
        fileTypeDialog = new com.pelvorix.android.widget.FileTypeFilterDialog(context, new com.pelvorix.android.widget.FileTypeFilterDialog.Callback() {
            @Override
            public void onSelected(String categoryTitle, HashMap<Integer, Integer> map, List<LogChooseFileTypeItem> items) {
                if (!TextUtils.isEmpty(categoryTitle)) {
                    fileTypeName = categoryTitle;
                    fileTypeCategoryView.setText(fileTypeName);
                }
                fileTypeChanged = true;
                // The dialog's map and list replace the page's own. This makes the next dialog and
                // the reminder reflect this choice.
                fileTypeSelection = map;
                fileTypeItems = items;
                logManager.setFileTypeFilter(map);
                // Mode 1 marks the file-type filter. The APK dialog sets mode 2 and resetFilters
                // sets mode 0, so the mode follows whichever action came last.
                logManager.setFilterMode(1);
                // Uses the same clear, force and refresh order as a swipe refresh, so the list
                // reloads under the new filter.
                logManager.clearData();
                logManager.setForceRefresh(true);
                logManager.refresh(true);
            }
        }, fileTypeItems);
        fileTypeDialog.show();
        StatisticsManager.getInstance().onEvent("filetype_select_show", "show");

        // The listener is attached after show. On dismissal it restores the arrow and the window's
        // full opacity.
        fileTypeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                ViewCompat.setRotation(fileTypeArrow, 180);
                setWindowAlpha(1.0f);
            }
        });
        // Uses the key listener exposed by the dialog itself.
        fileTypeDialog.setOnKeyListener(fileTypeDialog.keyListener);
    }

    /**
     * Mirrors showFileTypeDialog for APK sources, using filter mode 2. It passes the prior set
     * flag and both lists back in.
     */
    private void showApkFromDialog() {
        apkFromDialog = new com.pelvorix.android.widget.ApkFromFilterDialog(context, new com.pelvorix.android.widget.ApkFromFilterDialog.Callback() {
            @Override
            public void onSelected(String categoryTitle, ArrayList<String> apkFromFilter, List<LogChooseFileTypeItem> apkTypeList, List<LogChooseFileTypeItem> apkFromList) {
                if (!TextUtils.isEmpty(categoryTitle)) {
                    apkFromName = categoryTitle;
                    apkFromCategoryView.setText(apkFromName);
                }
                apkFromChanged = true;
                apkFromFilterSet = true;
                // The dialog's lists are cast to ArrayList to fit these fields.
                apkTypeItems = (ArrayList<LogChooseFileTypeItem>) apkTypeList;
                apkFromItems = (ArrayList<LogChooseFileTypeItem>) apkFromList;
                logManager.setApkFromFilter(apkFromFilter);
                logManager.setFilterMode(2);
                logManager.clearData();
                logManager.setForceRefresh(true);
                logManager.refresh(true);
            }
        }, apkFromFilterSet, apkTypeItems, apkFromItems);
        apkFromDialog.show();
        StatisticsManager.getInstance().onEvent("apk_select_show", "show");
        apkFromDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                ViewCompat.setRotation(apkFromArrow, 180);
                setWindowAlpha(1.0f);
            }
        });
        apkFromDialog.setOnKeyListener(apkFromDialog.keyListener);

    }


    /**
     * Applies the alpha to the window of the current FileExplorerActivity instance and does
     * nothing when there is none. A value of 1.0 means fully opaque.
     */
    private void setWindowAlpha(float alpha) {
        FileExplorerActivity fileExplorerActivity = FileExplorerActivity.getInstance();
        if (fileExplorerActivity != null) {
            // The attributes must be written back with setAttributes for the change to take
            // effect.
            WindowManager.LayoutParams attributes = fileExplorerActivity.getWindow().getAttributes();
            attributes.alpha = alpha;
            fileExplorerActivity.getWindow().setAttributes(attributes);
        }
    }


    /**
     * Wires the two filter chips. Both arrows start at 180 degrees, the closed position that each
     * dismiss listener restores.
     */
    private void initFilterViews() {
        fileTypeContainer = (LinearLayout) findView(R.id.ll_file_type_choose_content);
        apkFromContainer = (LinearLayout) findView(R.id.ll_apk_from_choose_content);
        fileTypeArrow = (ImageView) findView(R.id.iv_file_name_down_arrow);
        apkFromArrow = (ImageView) findView(R.id.iv_apk_from_icon_down_arrow);
        fileTypeArrow.setRotation(180);
        apkFromArrow.setRotation(180);
        fileTypeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticsManager.getInstance().onEvent("filetype_select_button_click", "click");
                toggleFileTypePanel();
            }
        });
        apkFromContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticsManager.getInstance().onEvent("apk_select_button_click", "click");
                toggleApkFromPanel();
            }
        });

        fileTypeCategoryView = (TextView) findView(R.id.tv_file_name_catgory);
        apkFromCategoryView = (TextView) findView(R.id.tv_apk_from_catgory);
        // The labels show the saved names if present, or else the "all" strings.
        if (fileTypeName != null)
            fileTypeCategoryView.setText(fileTypeName);
        else
            fileTypeCategoryView.setText(context.getString(R.string.log_choose_all_file_type));

        if (apkFromName != null)
            apkFromCategoryView.setText(apkFromName);
        else
            apkFromCategoryView.setText(context.getString(R.string.log_choose_all_apks_type));


    }

    /**
     * Shows the toast, then hides it 1500 ms later, but only if it is still visible.
     */
    private void showNewLogToast() {
        toastView.setVisibility(View.VISIBLE);
        toastView.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (toastView.getVisibility() == View.VISIBLE) {
                    toastView.setVisibility(View.GONE);
                }
            }
        }, 1500);
    }

    @Override
    protected void loadFile(FileEntry entry, TypedMap params) {
        // With null params, inputSource and the filters keep their previous values, and the list
        // keeps its scroll position. The top bar is hidden because showTopBar stays false.
        boolean showTopBar = false;
        // Without params, no ad is requested and the top bar stays hidden.
        boolean showAd = false;
        if (params != null) {
            showAd = params.getBoolean("showAd");

            showTopBar = params.getBoolean("showSetting");

            inputSource = params.getString("input", "");

            // Each known source records its own event. An empty or unknown source records nothing.
            if (FloatingWindowConstants.INPUT_FLOAT.equals(inputSource)) {
                Logger.e("myUpload", "logger_page_show input from float ");
                StatisticsManager.getInstance().onEvent("newfile_logger_page_show", "newfile_logger_page_show");
            } else if (NewFileNotifySource.INPUT_NOTIFICATION.equals(inputSource)) {
                StatisticsManager.getInstance().onEvent("newfilenoti_logger_page_show", "newfilenoti_logger_page_show");
            } else if ("sd_notification".equals(inputSource)) {
                StatisticsManager.getInstance().onEvent("sdnoti_log_click","click");
            } else if(SummarySource.APP_SUMMARY.equals(inputSource)) {
                StatisticsManager.getInstance().onEvent("logger_appsum_show","show");
            } else if(SummarySource.SPACE_SUMMARY.equals(inputSource)) {
                StatisticsManager.getInstance().onEvent("logger_spacesum_show","show");
            } else if(LogSourceConstants.INPUT_APP_PS.equals(inputSource)){
                StatisticsManager.getInstance().onEvent("logger_app_ps_show","show");
            }

            // Scrolls to the top, since new params mean a fresh view of the log.
            logList.scrollToPosition(0);
            // Needs initView to have run, since it writes to the filter labels and logManager.
            resetFilters();
        }
        // Ad setup uses the "lib_log" placement on every load.
        logManager.initAd("lib_log", showAd);

        updateTopBar(showTopBar);

        // Refreshes without clearing, unlike the filter and swipe paths.
        logManager.refresh(true);
    }

    /**
     * Passes the visibility straight through as the refresh flag.
     */
    public void onLogPageVisible(boolean visible) {
        logManager.refresh(visible);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // logManager is null when initView never ran. Only a CardAdapter has its resources
        // released.
        if (null != logManager) {
            // The adapter can be null if nothing was loaded yet.
            RecyclerView.Adapter adapter = logManager.getAdapter();
            if (adapter != null) {
                if (adapter instanceof CardAdapter) {
                    ((CardAdapter) adapter).destroy();
                }
            }
            logManager.release();
        }
        // Called whether or not the manager existed.
        NotificationHelper.onLogPageDestroyed(context);
    }

    @Override
    public FileEntry getFile() {
        if (currentFile == null) {
            currentFile = new LogRootFolder("log://");
        }
        return currentFile;
    }

    /**
     * Clearing both flags keeps a pending reminder from appearing after a reset.
     */
    @Override
    public void onReset() {
        super.onReset();
        fileTypeChanged = false;
        apkFromChanged = false;
    }

    public List<FileEntry> getLogFiles() {
        return logManager.getFiles();
    }

    /**
     * Returns 0 when the manager returns no list. getLogFiles is called twice, once for the check
     * and once for the size.
     */
    public int getLogCount() {
        if (getLogFiles() != null) {
            return getLogFiles().size();
        }
        return 0;
    }

    @Override
    public void onEnableChanged(boolean active) {
        super.onEnableChanged(active);
        // Going inactive pauses logManager; coming back on top reloads the log.
        if (!active) {
            logManager.onInactive();
        } else {
            onLogPageVisible(true);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.log_page;
    }

    protected void onPageStart() {

    }

    public void onPageStateChanged(int state) {
    }

    public String getPageUrl() {
        return "log://";
    }

    /**
     * Copies the selection into a new list, so the caller's changes do not reach the manager's
     * list.
     */
    public List<FileEntry> getSelectedFiles() {
        return new ArrayList<FileEntry>(logManager.getSelectedFiles());
    }

    /**
     * On confirmation, closes the dialog, clears the stored logs and refreshes the list. The
     * negative button has no listener.
     */
    public void showClearLogDialog() {
        new ButtonDialog.AlertDialogBuilder(context).setTitle(context.getString(R.string.message_alert))
                .setMessage(context.getString(R.string.log_dialog_message))
                .setPositiveButton(context.getString(R.string.confirm_yes), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        AppSettings.getInstance().clearLogs();

                        logManager.refresh(true);
                    }
                }).setNegativeButton(context.getString(R.string.confirm_no), null).show();
    }

    // The top bar is shown at most twice per source and never again once dismissed.
    private void updateTopBar(boolean showTopBar) {
        // Not requested means hidden, with no show count change.
        if (!showTopBar) {
            topBar.setVisibility(View.GONE);
            return;
        }
        // The default message serves the float source and any source without its own branch. The
        // notification source replaces it.
        String msg = FexApplication.getInstance().getString(R.string.log_top_txt_msg);
        boolean isNeedShow = true;
        if (FloatingWindowConstants.INPUT_FLOAT.equals(inputSource)) {
            boolean topBarClosed = com.pelvorix.android.pop.AppSettings2.getInstance().isFloatTopBarClosed();
            int showCount = com.pelvorix.android.pop.AppSettings2.getInstance().getFloatTopBarShowCount();
            if (topBarClosed) {
                isNeedShow = false;
            } else {
                // A count of 0 or 1 shows the bar and raises the count. For example, at 1 it is
                // shown and becomes 2, and at 2 it stays hidden.
                isNeedShow = showCount >= 2 ? false : true;
            }

        } else if (NewFileNotifySource.INPUT_NOTIFICATION.equals(inputSource)) {
            msg = FexApplication.getInstance().getString(R.string.log_top_txt_msg_notification);
            boolean topBarClosed = com.pelvorix.android.pop.AppSettings2.getInstance().isNotificationTopBarClosed();
            int showCount = com.pelvorix.android.pop.AppSettings2.getInstance().getNotificationTopBarShowCount();
            if (topBarClosed) {
                isNeedShow = false;
            } else {
                isNeedShow = showCount >= 2 ? false : true;
            }
        } else if ("sd_notification".equals(inputSource) || "hp".equals(inputSource)) {
            // These two sources never show the bar. Any other source, such as a summary, shows it
            // with no closed or count check.
            isNeedShow = false;
        }

        // The text is set even when the bar stays hidden.
        topTextView.setText(msg);
        if (isNeedShow) {
            topBar.setVisibility(View.VISIBLE);

            if (FloatingWindowConstants.INPUT_FLOAT.equals(inputSource)) {
                com.pelvorix.android.pop.AppSettings2.getInstance().increaseFloatTopBarShowCount();
            } else {
                com.pelvorix.android.pop.AppSettings2.getInstance().increaseNotificationTopBarShowCount();
            }
        } else {
            topBar.setVisibility(View.GONE);
        }
    }

    /**
     * Called only from the analyze button, after the bar is hidden.
     */
    private void onTopBarAction() {

        if (FloatingWindowConstants.INPUT_FLOAT.equals(inputSource)) {
            openNewFileSettings();
        } else if (NewFileNotifySource.INPUT_NOTIFICATION.equals(inputSource)) {
            openNotificationSettings();
        }
    }

    /**
     * Phone layouts open PopPreferenceActivity and others open TabletSettingsActivity. Both use
     * the same category extra.
     */
    public void openNewFileSettings() {
        if (context == null) return;
        Intent intent = new Intent();
        String category = "preference_new_file_settings_category";
        if (NavigationUtils.isPhoneLayout(context)) {
            intent.setClass(context, PopPreferenceActivity.class);

        } else {
            intent.setClass(context, TabletSettingsActivity.class);
        }
        intent.putExtra("category", category);
        context.startActivity(intent);
        // Reporting is wrapped so a thrown exception is printed rather than escaping after the
        // activity is started.
        try {
            StatisticsManager.getInstance().onEvent("newfile_float", "setting_click");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void openNotificationSettings() {
        if (context == null) return;
        Intent intent = new Intent();
        String category;
        // The category key differs by layout: "notification_preference" on phones, and the
        // settings-category key on tablets.
        if (NavigationUtils.isPhoneLayout(context)) {
            intent.setClass(context, PopPreferenceActivity.class);
            category = "notification_preference";
        } else {
            intent.setClass(context, TabletSettingsActivity.class);
            category = "preference_notification_settings_category";
        }
        intent.putExtra("category", category);
        context.startActivity(intent);
    }

    public String getInputSource() {
        return inputSource;
    }

    public void refreshAdapter() {
        // Checks for both a list and an adapter, so the call is harmless before initView or before
        // the first load.
        if (logList != null && logList.getAdapter() != null) {
            logList.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Each dialog is null until first shown. The reference stays after dismissal, so
        // updateLayout can reach a closed dialog.
        if (fileTypeDialog != null) {
            fileTypeDialog.updateLayout();
        }
        if (fileTypeNewFileDialog != null) {
            fileTypeNewFileDialog.updateLayout();
        }
        if (apkFromDialog != null) {
            apkFromDialog.updateLayout();
        }
        if (apkNewFileDialog != null) {
            apkNewFileDialog.updateLayout();
        }
    }

    /**
     * Shown only on non-tablet, non-pro installs, when the "key_log_set_apk_from_reminder_alert"
     * preference is unset and a new APK choice is pending. Clearing apkFromChanged limits it to
     * one reminder per choice.
     */
    private void showApkNewFileReminder() {
        boolean isTablet = com.pelvorix.android.pop.AppSettings2.getInstance().isTablet();
        boolean isProVersion = com.pelvorix.android.pop.AppSettings2.getInstance().isProVersion();
        boolean isReminderSet = com.pelvorix.android.pop.AppSettings2.getInstance().getBoolean("key_log_set_apk_from_reminder_alert", false);
        if (!isTablet && !isProVersion && !isReminderSet && apkFromChanged) {
            apkNewFileDialog = new com.pelvorix.android.widget.ApkNewFileDialog(context, apkTypeItems, apkFromItems);
            apkNewFileDialog.show();
            StatisticsManager.getInstance().onEvent("apk_newfile_dialog_show", "show");
            apkNewFileDialog.setOnKeyListener(apkNewFileDialog.keyListener);
            apkFromChanged = false;
        }
    }

    /**
     * Uses the same gates as the APK reminder, but with the "key_log_set_new_file_reminder_alert"
     * preference and fileTypeChanged.
     */
    private void showFileTypeNewFileReminder() {
        boolean isTablet = com.pelvorix.android.pop.AppSettings2.getInstance().isTablet();
        boolean isProVersion = com.pelvorix.android.pop.AppSettings2.getInstance().isProVersion();
        boolean isReminderSet = com.pelvorix.android.pop.AppSettings2.getInstance().getBoolean("key_log_set_new_file_reminder_alert", false);
        if (!isTablet && !isProVersion && !isReminderSet && fileTypeChanged) {
            fileTypeNewFileDialog = new com.pelvorix.android.widget.FileTypeNewFileDialog(context, fileTypeItems);
            fileTypeNewFileDialog.show();
            StatisticsManager.getInstance().onEvent("filetype_newfile_dialog_show", "show");
            fileTypeNewFileDialog.setOnKeyListener(fileTypeNewFileDialog.keyListener);
            fileTypeChanged = false;
        }
    }

    /**
     * Restores the same defaults as the field initializers and sets filter mode 0. It does not
     * refresh, so the caller must, as loadFile does. fileTypeName and apkFromName are left as
     * they were.
     */
    public void resetFilters() {
        fileTypeCategoryView.setText(context.getString(R.string.log_choose_all_file_type));
        apkFromCategoryView.setText(context.getString(R.string.log_choose_all_apks_type));
        apkFromFilterSet = false;
        apkFromChanged = false;
        fileTypeChanged = false;
        // A fresh map avoids reusing the instance the last dialog handed over.
        fileTypeSelection = new HashMap<>();
        fileTypeItems = com.pelvorix.android.pop.app.log.LogFileTypeLoader.loadItems(context);
        apkTypeItems = new ArrayList<LogChooseFileTypeItem>();
        apkFromItems = new ArrayList<LogChooseFileTypeItem>();

        // A null APK filter together with the empty file-type map leaves no filter set in the
        // manager.
        logManager.setApkFromFilter(null);
        logManager.setFileTypeFilter(fileTypeSelection);
        logManager.setFilterMode(0);
    }


}
