/*
 * Runs a storage analysis screen: a loading panel with a list of step rows while AnalysisCtrl
 * works, then a result list, plus a drop-down for picking another category or storage to analyze.
 * loadFile compares the request map with the controller's saved path and state and decides between
 * starting a new analysis, rejoining a running one through reloadAnalysis, or showing finished
 * results through showResults. The shared items list holds the loading rows: updateTitle refills
 * it from the controller, AnalysisItemAdapter draws it, and onItemUpdated marks rows done.
 * currentPath and openFrom feed titles, category labels and statistics events, and
 * syncAnalysisState stops a running analysis when the activity's current view is not an
 * AnalysisPage.
 */
package com.pelvorix.android.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvorix.android.biz.cards.cardfactory.CardFactory;
import com.pelvorix.android.pop.AppConfig;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.StoragePaths;
import com.pelvorix.android.pop.app.analysis.AnalysisCtrl;
import com.pelvorix.android.pop.app.analysis.AnalysisLoadingItem;
import com.pelvorix.android.pop.app.analysis.AnalysisScene;
import com.pelvorix.android.pop.app.analysis.view.AnalysisLoadingView;
import com.pelvorix.android.pop.app.log.WrapContentLinearLayoutManager;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.Logger;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileEntry;
import com.file.es.explorer.cleaner.manager.R;

import app.common.AnalysisAdapter;
import app.common.AnalysisItem;
import app.common.DensityUtils;
import app.common.FileContext;
import app.common.PopupCategoryAdapter;
import app.common.ThumbnailLoader;
import app.common.ThumbnailScrollListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalysisPage extends BaseExplorerView {
    /**
     * The Activity passed to the constructor, used for inflating and resources; syncAnalysisState
     * casts it to FileExplorerActivity, so any other Activity type would throw there.
     */
    private Context activityContext;

    /**
     * Loading panel: reloadAnalysis makes it visible and showResults hides it, optionally after a
     * fade and shrink.
     */
    private View loadingLayout;

    /**
     * Result container, hidden by reloadAnalysis and shown by showResults.
     */
    private View contentView;
    private TextView categoryText;

    /**
     * Rotated to 180 degrees while the category popup is closed and to 0 while it is open.
     */
    private ImageView arrowIcon;

    private TextView pathText;
    private TextView titleText;
    private RecyclerView listRecycler;

    private RecyclerView loadingRecycler;
    /**
     * Replaced by a fresh instance on every reloadAnalysis.
     */
    private AnalysisItemAdapter itemAdapter;

    private LinearLayoutManager layoutManager;
    private AnalysisLoadingView loadingView;
    /**
     * Result list adapter; reloadAnalysis clears it and swaps in a new one, and openFrom must be
     * copied into each new instance.
     */
    private AnalysisAdapter categoryAdapter;
    private PopupCategoryAdapter popupAdapter;
    private LinearLayout categoryContent;

    /**
     * Built on the first tap of the category bar and reused for later taps.
     */
    private PopupWindow categoryPopup;

    /**
     * Loading rows shared with AnalysisItemAdapter; updateTitle refills them and markItemFinished
     * flips their finished flag.
     */
    private List<AnalysisLoadingItem> items;

    /**
     * Normalized path of the analysis on screen; null until loadFile sets it, which
     * TextUtils.isEmpty treats the same as empty.
     */
    private String currentPath = null;
    /**
     * Statistics source of the request; loadFile turns a missing value into "", so it is never
     * null.
     */
    private String openFrom = "";

    public AnalysisPage(Activity context, FileContext fileContext, BaseExplorerView.ViewCallback callback) {
        super(context, fileContext, callback);
        this.activityContext = context;
    }

    @Override
    protected void initView() {
        AnalysisCtrl.getInstance().setAnalysisPage(AnalysisPage.this);
        // The list must exist before the loading adapter is attached, since its getItemCount reads
        // it.
        items = new ArrayList<>();
        loadingLayout = findView(R.id.analysis_loading_popview_rlt_loading);

        loadingView = (AnalysisLoadingView) findView(R.id.analysis_loading_popview_view_loading);

        loadingRecycler = (RecyclerView) findView(R.id.analysis_loading_popview_lst);
        loadingRecycler.setHasFixedSize(true);

        pathText = (TextView) findView(R.id.analysis_loading_popview_txt_path);
        titleText = (TextView) findView(R.id.tv_title);

        // Stored in a field, but only this loading list uses it.
        layoutManager = new WrapContentLinearLayoutManager(activityContext);
        loadingRecycler.setLayoutManager(layoutManager);
        itemAdapter = new AnalysisItemAdapter();
        loadingRecycler.setAdapter(itemAdapter);
        loadingRecycler.setBackgroundColor(ThemeManager.getInstance().getColor(R.color.analysis_loading_bg));

        contentView = findView(R.id.analysis_container);
        categoryContent = (LinearLayout) findView(R.id.ll_analysis_catgory_content);

        arrowIcon = (ImageView) findView(R.id.iv_icon_down_arrow);
        ViewCompat.setRotation(arrowIcon, 180.0F);//向上的箭头

        categoryText = (TextView) findView(R.id.tv_analysis_catgory);
        listRecycler = (RecyclerView) findView(R.id.recyclerview);
        listRecycler.setLayoutManager(new WrapContentLinearLayoutManager(activityContext));
        ThumbnailLoader thumbnailLoader = ThumbnailLoader.getInstance();
        listRecycler.addOnScrollListener(new ThumbnailScrollListener(thumbnailLoader));
        categoryAdapter = new AnalysisAdapter(activityContext);
        listRecycler.setAdapter(categoryAdapter);
        // Tapping the category bar opens the popup and logs a click event.
        categoryContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCategoryPopup(v);
                StatisticsManager.getInstance().onEvent("analyze_list_click","click");
            }
        });
    }

    /**
     * Puts the page into the loading state for an analysis that is running. It drops the
     * "analysis" card, shows the loading panel, logs the loading event, then rebuilds both lists.
     * A JSONException while building the event is only printed and the rest still runs.
     */
    public void reloadAnalysis() {
        CardFactory.getInstance().removeCard("analysis");
        loadingLayout.setVisibility(View.VISIBLE);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("eventValue", "show");
            jsonObject.put("from", openFrom);
            StatisticsManager.getInstance().logEvent("analyze_loading_show", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The new adapter is attached before updateTitle, so the notifyDataSetChanged there
        // reaches this instance rather than the discarded one.
        itemAdapter = new AnalysisItemAdapter();
        loadingRecycler.setAdapter(itemAdapter);
        loadingView.startLoading();
        updateTitle();
        contentView.setVisibility(View.GONE);
        // The old result adapter is emptied before it is replaced, and the new one gets openFrom
        // because a new adapter does not carry it over.
        categoryAdapter.clear();
        categoryAdapter = new AnalysisAdapter(activityContext);
        categoryAdapter.openFrom = openFrom;
        listRecycler.setAdapter(categoryAdapter);
        updateCategoryText(currentPath);
    }

    @Override
    public void onShow() {
        super.onShow();
        // The page on top gets the controller's updates, also when it is back on top.
        AnalysisCtrl.getInstance().setAnalysisPage(this);
    }

    @Override
    public void refreshAnalysisIfNeeded() {
        // Only a finished analysis of a folder path is refreshed; category paths and runs still in
        // progress are left alone.
        if (AnalysisCtrl.getInstance().isAnalysisFinished() && PathUtils.isFolder(currentPath)) AnalysisCtrl.getInstance().refreshResults();
    }

    @Override
    protected void loadFile(FileEntry entry, TypedMap typedMap) {
        if (typedMap != null) {
            // The reset comes before the controller's saved path and state are read below.
            resetAnalysis();
            String analysisPath = typedMap.getString("path");
            String appName = typedMap.getString("appName");
            String packageName = typedMap.getString("packageName");
            AnalysisScene analysisScene = (AnalysisScene) typedMap.get("scene");
            String openFromValue = typedMap.getString("openFrom");
            this.openFrom = openFromValue == null ? "" : openFromValue;
            categoryAdapter.openFrom = openFrom;
            Logger.e("analysisopen", "openFrom : " + openFromValue);
            // A page that already shows a path always starts a new analysis for the requested one,
            // whatever the controller holds.
            if (!TextUtils.isEmpty(currentPath)){
                currentPath = PathUtils.normalizePath(analysisPath);
                AnalysisCtrl.getInstance().startAnalysis(analysisPath, appName, packageName, analysisScene);
            } else {
                // First load of this page: the controller may still hold an earlier analysis worth
                // reusing.
                String savedPath = AnalysisCtrl.getInstance().getAnalysisPath();
                if (!TextUtils.isEmpty(savedPath)) {
                    // The saved path is normalized, so the requested one is too.
                    if (savedPath.equals(PathUtils.normalizePath(analysisPath))) {
                        currentPath = savedPath;
                        // Example: saved "/sdcard/DCIM" and a request that normalizes to the same
                        // path; a running analysis is rejoined with the loading panel, a finished
                        // one goes straight to the result list with animation, and in any other
                        // state nothing on screen changes.
                        if (AnalysisCtrl.getInstance().isAnalyzing()) {
                            reloadAnalysis();
                        } else {
                            if (AnalysisCtrl.getInstance().isAnalysisFinished()) {
                                updateCategoryText(currentPath);
                                CopyOnWriteArrayList<AnalysisItem> results = AnalysisCtrl.getInstance().getResults();
                                if (results != null) showResults(true);
                            }
                        }
                    } else {
                        // A different path from the saved one starts a fresh analysis.
                        currentPath = PathUtils.normalizePath(analysisPath);
                        AnalysisCtrl.getInstance().startAnalysis(analysisPath, appName, packageName, analysisScene);
                    }
                } else {
                    // Nothing saved in the controller, so a new analysis starts.
                    currentPath = PathUtils.normalizePath(analysisPath);
                    AnalysisCtrl.getInstance().startAnalysis(analysisPath, appName, packageName, analysisScene);
                }
            }
        } else {
            // Without a request map, only a page with no path yet takes over the controller's
            // saved path, used as stored.
            if (TextUtils.isEmpty(currentPath)) {
                String saved = AnalysisCtrl.getInstance().getAnalysisPath();
                if (!TextUtils.isEmpty(saved)) {
                    currentPath = saved;
                    if (AnalysisCtrl.getInstance().isAnalyzing()) {
                        reloadAnalysis();
                    } else {
                        if (AnalysisCtrl.getInstance().isAnalysisFinished()) {
                            updateCategoryText(currentPath);
                            CopyOnWriteArrayList<AnalysisItem> results = AnalysisCtrl.getInstance().getResults();
                            if (results != null) showResults(true);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.analysis_page;
    }

    @Override
    public String getPath() {
        // Fixed path for every analysis; the analysed location lives in currentPath.
        return "analysis://";
    }

    protected void onDetach() {

    }

    public void onProgress(int percentage) {

    }

    /**
     * Logs the show event, copies the controller's results into the result adapter when there are
     * any, stops the loading animation and shows the result container. With animated, the loading
     * panel fades from 1 to 0 and shrinks to half size around its centre over 500 ms while the
     * results slide in from the bottom over 500 ms, both with linear timing. Without it, the panel
     * is simply hidden.
     */
    public void showResults(boolean animated) {
        reportShowEvent();
        CopyOnWriteArrayList<AnalysisItem> finalList = AnalysisCtrl.getInstance().getResults();
        if (finalList != null) {
            categoryAdapter.setItems(finalList);
            categoryAdapter.setCategory("analysis", true);
        }
        loadingView.stopLoading();
        contentView.setVisibility(View.VISIBLE);
        if (animated) {
            AnimationSet animationSet = new AnimationSet(true);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setInterpolator(new LinearInterpolator());
            alphaAnimation.setDuration(500);

            // Pivot 0.5 relative to the view itself is its centre, so the panel shrinks toward the
            // middle in both directions.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(500);

            animationSet.addAnimation(alphaAnimation);
            animationSet.addAnimation(scaleAnimation);
            loadingLayout.startAnimation(animationSet);

            Animation anim = AnimationUtils.loadAnimation(activityContext, R.anim.slide_in_from_bottom);
            anim.setInterpolator(new LinearInterpolator());
            anim.setDuration(500);
            contentView.startAnimation(anim);
        }
        // Set in both cases; Android keeps drawing a view that turns GONE while it still has an
        // animation until that animation ends.
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Logs "Analysis_show_pv" with a category derived from currentPath and the openFrom value.
     * Checks run in a fixed order, so a path matching several tests gets the first label. For
     * folders, each storage root is tested by substring: a root containing the path gives
     * "sdcard", a path containing a root gives "path", and a later root can overwrite an earlier
     * label. Example: root "/storage/emulated/0" and path "/storage/emulated/0/Music" give "path".
     * Nothing matching leaves "", and any exception only prints and skips the event.
     */
    private void reportShowEvent() {
        if (TextUtils.isEmpty(currentPath)) {
            return;
        }
        try {
            String category = "";
            if (PathUtils.isMusic(currentPath)) {
                category = "music";
            } else if (PathUtils.isApp(currentPath)) {
                category = "app";
            } else if (PathUtils.isDocument(currentPath)) {
                category = "doc";
            } else if (PathUtils.isVideo(currentPath)) {
                category = "video";
            } else if (PathUtils.isPhoto(currentPath) || PathUtils.isImage(currentPath)) {
                category = "photo";
            } else if (PathUtils.isFolder(currentPath)) {
                Collection<String> storageList = PathUtils.getStoragePaths();
                for (String tempStorage : storageList) {
                    if (tempStorage.contains(currentPath)) {
                        category = "sdcard";
                        // Skips the "path" test for this root only; the loop still goes on to the
                        // other roots.
                        continue;
                    }
                    if (currentPath.contains(tempStorage)) {
                        category = "path";
                    }
                }
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("category", category);
            jsonObject.put("from", openFrom);
            StatisticsManager.getInstance().logEvent("Analysis_show_pv", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        syncAnalysisState();
        loadingView.stopLoading();
        AnalysisCtrl.getInstance().onPageReleased();
        if (categoryAdapter != null) {
            categoryAdapter.onDetach();
        }
    }

    /**
     * While loading, "itemId" is a loading-row id, not a list position. An unknown id gives -1 and
     * is ignored. After the analysis finishes, updates go to the result list instead.
     */
    public void onItemUpdated(int itemId, AnalysisItem analysisItem) {
        if (AnalysisCtrl.getInstance().isAnalysisFinished()) {
            categoryAdapter.updateItem(analysisItem);
        } else {
            // Example: loading rows with ids 3 and 7 and itemId 7 give index 1, so only the second
            // row is redrawn with its check icon.
            int index = markItemFinished(itemId);
            if (index != -1 && itemAdapter != null) itemAdapter.notifyItemChanged(index);
        }
    }

    /**
     * Marks the first loading row whose id matches and returns its index, or -1 if none does.
     */
    private int markItemFinished(int itemId) {
        // The first row with a matching id wins; a later row with the same id stays unfinished.
        for (int i = 0; i < items.size(); i++) {
            AnalysisLoadingItem itemInfo = items.get(i);
            if (itemInfo.id == itemId) {
                itemInfo.finished = true;
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        // Same check as on destroy: resuming while another kind of view is on top stops a running
        // analysis.
        syncAnalysisState();
    }

    /**
     * Reads the activity's current view; any AnalysisPage counts as on top, not only this
     * instance, and a null view counts as not on top. The analysis is stopped only while it is
     * running and no analysis page is on top.
     */
    private void syncAnalysisState() {
        BaseExplorerView topView = ((FileExplorerActivity) activityContext).getCurrentView();
        boolean isTop = false;
        if (topView != null) {
            if (topView instanceof AnalysisPage) {
                isTop = true;
            }
        }
        if (AnalysisCtrl.getInstance().isAnalyzing() && !isTop) {
            AnalysisCtrl.getInstance().stopAnalysis();
        }
    }

    /**
     * Always shows the popup: the first call builds it, later calls hand the popup adapter the
     * current path and show it again. In both cases the window dims to half alpha and the arrow
     * turns; the dismiss listener undoes both.
     */
    private void toggleCategoryPopup(View view) {
        if (null == categoryPopup) {
            showCategoryPopup(view);
        } else {
            if (popupAdapter != null) popupAdapter.setCurrentPath(currentPath);
            categoryPopup.showAsDropDown(view);
        }
        setWindowAlpha(0.5f);
        ViewCompat.setRotation(arrowIcon, 0.0F);//向下的箭头
    }

    /**
     * Uses the activity returned by FileExplorerActivity.getInstance rather than activityContext,
     * and does nothing when there is none. Alpha 0.5 dims the whole window behind the popup.
     */
    private void setWindowAlpha(float alpha) {
        FileExplorerActivity currentActivity = FileExplorerActivity.getInstance();
        if (currentActivity == null) {
            return;
        }
        WindowManager.LayoutParams params = currentActivity.getWindow().getAttributes();
        params.alpha = alpha;
        currentActivity.getWindow().setAttributes(params);
    }

    /**
     * Builds the category popup once: a list of categories 250 dp wide, converted to pixels for
     * the current density, and as tall as its content. The background, outside touch and focus
     * settings let a tap outside or the back key dismiss it.
     */
    private void showCategoryPopup(View view) {
        View customView = LayoutInflater.from(activityContext).inflate(R.layout.analysis_category_popup, null);
        popupAdapter = new PopupCategoryAdapter(activityContext);
        popupAdapter.setCurrentPath(currentPath);
        ListView listView = customView.findViewById(R.id.listview);
        listView.setAdapter(popupAdapter);

        categoryPopup = new PopupWindow(customView, DensityUtils.dpToPx(activityContext, 250.0f), ViewGroup.LayoutParams.WRAP_CONTENT);
        categoryPopup.setBackgroundDrawable(activityContext.getResources().getDrawable(R.drawable.toolbar_edit_more_bg));
        categoryPopup.setOutsideTouchable(true);
        categoryPopup.setAnimationStyle(android.R.style.Animation_Dialog);
        categoryPopup.update();
        categoryPopup.setTouchable(true);
        categoryPopup.setFocusable(true);

        categoryPopup.showAsDropDown(view);

        // The listener is set after the popup is shown; it is in place before any tap can reach
        // the list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PopupCategoryAdapter.CategoryItem categoryItem = (PopupCategoryAdapter.CategoryItem) parent.getAdapter().getItem(position);
                // Dismissing first runs the dismiss listener, which restores the arrow and the
                // window alpha before the new analysis is requested.
                categoryPopup.dismiss();
                AnalysisCtrl.getInstance().analyzePath(categoryItem.path, null);
                popupAdapter.setCurrentPath(categoryItem.path);
            }
        });

        categoryPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ViewCompat.setRotation(arrowIcon, 180.0F); //向上的箭头
                setWindowAlpha(1.0f);
            }
        });
    }

    /**
     * Sets the category bar label from the path, using the same tests as updateTitle but in a
     * different order, so a path matching several tests can get a different label here. For
     * folders, a storage root that contains the path gives the storage name plus the flag text and
     * ends the loop; removable storage shows "internal" when it is the internal path and
     * "external" otherwise, and fixed storage uses its configured name. If no root matches, the
     * label becomes empty.
     */
    private void updateCategoryText(String path) {
        if (PathUtils.isApp(path)) {
            categoryText.setText(getString(R.string.analysis_app));
        } else if (PathUtils.isMusic(path)) {
            categoryText.setText(getString(R.string.analysis_music));
        } else if (PathUtils.isPhoto(path) || PathUtils.isImage(path)) {
            categoryText.setText(getString(R.string.analysis_photos));
        } else if (PathUtils.isVideo(path)) {
            categoryText.setText(getString(R.string.analysis_video));
        } else if (PathUtils.isDocument(path)) {
            categoryText.setText(getString(R.string.analysis_document));
        } else if (PathUtils.isAllCategory(path)) {
            categoryText.setText(getString(R.string.analysis_all));
        } else if (PathUtils.isFolder(path)) {
            Collection<String> storageList = PathUtils.getStoragePaths();
            String tempText = "";
            for (String tempStorage : storageList) {
                if (tempStorage.contains(path)) {
                    String storageName = AppConfig.getStorageName(tempStorage);
                    if (PathUtils.isRemovableStorage(tempStorage)) {
                        if (PathUtils.isSamePath(StoragePaths.getInternalPath(), tempStorage))
                            tempText = FexApplication.getInstance().getString(R.string.storage_internal);
                        else
                            tempText = FexApplication.getInstance().getString(R.string.storage_external);
                    } else {
                        tempText = storageName;
                    }
                    tempText = tempText + " " + getString(R.string.analysis_flag);
                    break;
                }
                // a later storage root that contains the path still takes precedence
                if (path.contains(tempStorage)) {
                    tempText = getString(R.string.analysis_dir);
                }
            }
            categoryText.setText(tempText);
        } else {
            categoryText.setText(getString(R.string.disk_analysis));
        }


    }

    /**
     * Refills the loading rows from the controller, sets the title from currentPath, then tells
     * the loading adapter the data changed. In the folder loop both branches break, so the first
     * matching storage root decides the title, and when none matches the previous title stays.
     * Folder paths show the path itself; other paths show a generic loading text.
     */
    private void updateTitle() {
        // The rows are replaced, not merged, so rows from an earlier analysis never linger.
        items.clear();
        items.addAll(AnalysisCtrl.getInstance().getLoadingItems());
        if (PathUtils.isApp(currentPath)) {
            titleText.setText(activityContext.getResources().getString(R.string.analysis_app));
        } else if (PathUtils.isMusic(currentPath)) {
            titleText.setText(activityContext.getResources().getString(R.string.analysis_music));
        } else if (PathUtils.isDocument(currentPath)) {
            titleText.setText(activityContext.getResources().getString(R.string.analysis_document));
        } else if (PathUtils.isVideo(currentPath)) {
            titleText.setText(activityContext.getResources().getString(R.string.analysis_video));
        } else if (PathUtils.isPhoto(currentPath) || PathUtils.isImage(currentPath)) {
            titleText.setText(activityContext.getResources().getString(R.string.analysis_photos));
        } else if (PathUtils.isAllCategory(currentPath)) {
            titleText.setText(activityContext.getResources().getString(R.string.analysis_all));
        } else if (PathUtils.isFolder(currentPath)) {
            Collection<String> storageList = PathUtils.getStoragePaths();
            for (String tempStorage : storageList) {
                if (tempStorage.contains(currentPath)) {
                    String storageName = AppConfig.getStorageName(tempStorage);
                    String tempText = "";
                    if (PathUtils.isRemovableStorage(tempStorage)) {
                        if (PathUtils.isSamePath(StoragePaths.getInternalPath(), tempStorage))
                            tempText = FexApplication.getInstance().getString(R.string.storage_internal);
                        else
                            tempText = FexApplication.getInstance().getString(R.string.storage_external);
                    } else {
                        tempText = storageName;
                    }
                    titleText.setText(tempText + " " + activityContext.getResources().getString(R.string.analysis_flag));
                    break;
                }
                if (currentPath.contains(tempStorage)) {
                    titleText.setText(activityContext.getResources().getString(R.string.analysis_dir));
                    break;
                }
            }
        } else {
            titleText.setText(activityContext.getResources().getString(R.string.disk_analysis));
        }
        itemAdapter.notifyDataSetChanged();
        if (PathUtils.isFolder(currentPath)) {
            pathText.setText(currentPath);
        } else {
            pathText.setText(FexApplication.getInstance().getText(R.string.analysis_page_loading_path));
        }
    }

    private void resetAnalysis() {
        // Resets the AnalysisCtrl singleton, not any view of this page.
        AnalysisCtrl.getInstance().reset();
    }

    public void addItem(AnalysisItem entry) {
        // Goes through updateItem, the same call onItemUpdated uses once an analysis has finished.
        categoryAdapter.updateItem(entry);
    }

    public void addItems(Object[] nodes) {
        // Hands the raw array straight to the result adapter's appendItems.
        categoryAdapter.appendItems(nodes);
    }

    /**
     * Holds the spinner, the check icon and the label of one loading row.
     */
    private class AnalysisItemHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;
        private ImageView finishedIcon;
        private TextView itemText;

        public AnalysisItemHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.analysis_loading_popview_item_progressbar);
            finishedIcon = itemView.findViewById(R.id.analysis_loading_popview_item_img_finished);
            itemText = itemView.findViewById(R.id.analysis_loading_popview_item_txt);
        }

        /**
         * Both views are set on every bind because holders are recycled between rows. A finished
         * row makes the spinner INVISIBLE, keeping its space, and shows the check; an unfinished
         * row removes the check with GONE and shows the spinner.
         */
        public void bind(AnalysisLoadingItem item) {
            if (item.finished) {
                progressBar.setVisibility(View.INVISIBLE);
                finishedIcon.setVisibility(View.VISIBLE);
            } else {
                finishedIcon.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
            itemText.setText(item.title);
        }
    }

    /**
     * Reads the page's items list directly, so changes show only after notifyDataSetChanged in
     * updateTitle or notifyItemChanged in onItemUpdated.
     */
    private class AnalysisItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AnalysisItemHolder(LayoutInflater.from(activityContext).inflate(R.layout.analysis_loading_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The position indexes items directly, so the list must not shrink between a notify
            // and the bind that follows.
            AnalysisLoadingItem item = items.get(position);
            ((AnalysisItemHolder) holder).bind(item);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
