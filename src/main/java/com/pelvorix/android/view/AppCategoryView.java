/*
 * Shows an app-centred listing with a category selector and a storage-analysis button in the
 * header. loadFile sorts the entry name into a category, sets the view mode and header label, logs
 * a numeric category code and then hands off to the base load. initHeader builds the header. The
 * header's dropdown opens a popup of folders, and picking one sets the label and navigates there.
 * categoryText is assigned only in initHeader, so loadFile relies on initHeader having run before
 * it sets the label. onListed adds messages for the update category only.
 */
package com.pelvorix.android.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvorix.android.pop.app.analysis.AnalysisCtrl;
import com.pelvorix.android.pop.StoragePaths;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.pop.view.utils.AppCategoryUtils;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.recycler.FolderListAdapter;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.ViewUtils;
import com.file.es.explorer.cleaner.manager.R;

import app.common.DensityUtils;
import app.common.FileContext;
import app.common.ListResult;
import com.pelvorix.fs.FileEntry;
import com.pelvorix.fs.LogRootFolder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppCategoryView extends BaseExplorerView {
	private ImageView arrowIcon;
	private TextView categoryText;

	/**
	 * Holds the most recent label, set by loadFile or a popup choice, so that initHeader can
	 * restore it when the header is rebuilt; while it is null the header shows the user-app label.
	 */
	private String categoryLabel;
	/**
	 * Built lazily on the first tap and reused after that, so the popup's list is filled only
	 * once.
	 */
	private PopupWindow categoryPopup;

	public AppCategoryView(Activity activity, FileContext fileContext, ViewCallback cb) {
		super(activity, fileContext, cb);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.app_category_view;
	}

	/** An installed app starts; an APK file opens as any file does. */
	@Override
	protected void openEntry(FileEntry entry, TypedMap extra) {
		Intent launch = AppCategoryUtils.getLaunchIntent(context, entry);
		if (launch != null) {
			context.startActivity(launch);
		} else {
			super.openEntry(entry, extra);
		}
	}

	@Override
	protected void loadFile(FileEntry entry, TypedMap extra) {
		// The update check comes first and forces mode 7, so an update name never reaches the
		// other category checks.
		boolean isUpdate = PathUtils.isUpdateCategory(entry.getName());
		// category code reported to statistics as "alpst"
		int category;
		if (isUpdate) {
			// setMode is called only when the mode actually differs, which skips redundant mode
			// switches on reloads.
			if (getMode() != 7) {
				setMode(7);
			}
			categoryLabel = getString(R.string.app_manager_category_update);
			categoryText.setText(categoryLabel);
			category = 1;
		} else {
			// Outside the update case, the mode comes from AppCategoryUtils rather than a fixed
			// value.
			int type = AppCategoryUtils.getCategory(context, entry.getName());
			if (getMode() != type) {
				setMode(type);
			}
			// The checks run in order, so a name that matches several of them gets the first: a
			// name that is both a user app and an APK gets code 2. The compressed, media and
			// app-file branches leave the label as it was, and a name that matches nothing gets
			// code 0.
			if (PathUtils.isUserApp(entry.getName()) || PathUtils.isUserPackage(entry.getName())) {
				categoryLabel = getString(R.string.app_manager_category_user);
				categoryText.setText(categoryLabel);
				category = 2;
			} else if (PathUtils.isApkFile(entry.getName())) {
				categoryLabel = getString(R.string.app_manager_category_all_apk);
				categoryText.setText(categoryLabel);
				category = 3;
			} else if (PathUtils.isSystemApp(entry.getName())) {
				categoryLabel = getString(R.string.app_manager_category_system);
				categoryText.setText(categoryLabel);
				category = 4;
			} else if (PathUtils.isCompressedApp(entry.getName())) {
				category = 5;
			} else
				if (PathUtils.isMediaApp(entry.getName())) {
					category = 6;
				} else if (PathUtils.isAppFile(entry.getName())) {
					category = 7;
				} else {
					category = 0;
				}
		}
		// The code is logged on every load, including reloads of the same entry.
		reportCategory(category);
		super.loadFile(entry, extra);
	}

	/**
	 * If building the payload throws, the exception is swallowed and no event is logged.
	 */
	private void reportCategory(int category) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("alpst", category);
			StatisticsManager.getInstance().logEvent("app_lb", jsonObject);
		} catch (JSONException e) {
		}
	}

	@Override
	protected void onListed(ListResult result, List<FileEntry> results) {
		super.onListed(result, results);
		// Reads the field entries, which the listing has just updated. A listing error takes
		// precedence over the empty-list message.
		if (PathUtils.isUpdateCategory(currentFile.getName())) {
			if (result.error) {
				showMessage(R.string.upgrade_net_error);
			} else if (this.entries.size() == 0) {
				showMessage(R.string.app_update_notfound);
			}
		}
	}

	@Override
	public void onEntriesChanged(List<FileEntry> entries) {
		super.onEntriesChanged(entries);
		notifyDataChanged();
	}

	@Override
	public void notifyDataChanged() {
		super.notifyDataChanged();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onShow() {
		super.onShow();
	}

	@Override
	public void setMode(int mode) {
		super.setMode(mode);
	}

	/**
	 * Does nothing when there is no header view. Otherwise it swaps the address scroll view for
	 * the category selector and the analysis button.
	 */
	@Override
	public void initHeader() {
		View headerView = getHeaderView();
		if (headerView != null) {
			headerView.setVisibility(View.VISIBLE);
			HorizontalScrollView scrollView = (HorizontalScrollView) headerView.findViewById(R.id.scrollView);
			scrollView.setVisibility(View.GONE);
			LinearLayout categoryLayout = (LinearLayout) findView(R.id.ll_app_catgory);
			LinearLayout categoryContentLayout = (LinearLayout) findView(R.id.ll_app_catgory_content);
			categoryText = (TextView) headerView.findViewById(R.id.tv_app_catgory);

			arrowIcon = (ImageView) findView(R.id.iv_icon_down_arrow);
			// A rotation of 180 marks the menu as closed; showCategoryMenu sets it to 0 and the
			// popup's dismiss listener turns it back.
			ViewCompat.setRotation(arrowIcon, 180.0F);

			categoryLayout.setVisibility(View.VISIBLE);
			categoryContentLayout.setFocusable(true);
			categoryContentLayout.setBackgroundResource(R.drawable.background_content_grid);
			// Restores the label after a rebuild, so a category chosen earlier survives a header
			// refresh.
			if (categoryLabel != null) {
				categoryText.setText(categoryLabel);
			} else {
				categoryText.setText(context.getString(R.string.app_manager_category_user));
			}
			categoryContentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showCategoryMenu(v);
				}
			});

			ViewUtils.findById(headerView, R.id.addressbar_analyse).setVisibility(View.GONE);
			LinearLayout analysisLayout = (LinearLayout) ViewUtils.findById(headerView, R.id.address_bar_analysis_btn);
			analysisLayout.setVisibility(View.VISIBLE);
			ImageView storageIcon = (ImageView) ViewUtils.findById(headerView, R.id.analysis_storage_icon);
			TextView storageSize = (TextView) ViewUtils.findById(headerView, R.id.analysis_storage_size);

			// The storage figures come from this context when it is the explorer activity, and
			// from the active instance otherwise; either way they describe internal storage.
			if (context instanceof FileExplorerActivity) {
				ViewUtils.setStorageInfo(((FileExplorerActivity) context), storageSize, storageIcon, StoragePaths.getInternalPath());
			} else {
				ViewUtils.setStorageInfo(FileExplorerActivity.getActiveInstance(), storageSize, storageIcon, StoragePaths.getInternalPath());
			}
			analysisLayout.setFocusable(true);
			analysisLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// currentPath is read at click time, so analysis covers the folder shown at
					// that moment, not the one shown when the header was built.
					AnalysisCtrl.getInstance().startAnalysis(currentPath, null);
					try {
						JSONObject jo = new JSONObject();
						jo.put("category", "app");
						StatisticsManager.getInstance().logEvent("analyze_address_click", jo);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// This overrides the VISIBLE set above: the analysis button is hidden while the
			// current path is an APK file.
			if(currentPath != null && PathUtils.isApkFile(currentPath)){
				analysisLayout.setVisibility(View.GONE);
			}else{
				analysisLayout.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * The first tap builds and shows the popup; later taps show the same instance again.
	 */
	private void showCategoryMenu(View anchor) {
		if (categoryPopup == null) {
			createCategoryMenu(anchor);
		} else {
			categoryPopup.showAsDropDown(anchor);
		}
		ViewCompat.setRotation(arrowIcon, 0.0F);
	}

	private void createCategoryMenu(View anchor) {
		View contentView = LayoutInflater.from(context).inflate(R.layout.app_category_popup, null);
		FolderListAdapter adapter = new FolderListAdapter(context);
		ListView listView = (ListView) contentView.findViewById(R.id.listview);
		listView.setAdapter(adapter);

		// The width is 200 dp converted to pixels, and the height wraps the list.
		categoryPopup = new PopupWindow(contentView, DensityUtils.dpToPx(context, 200.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
		categoryPopup.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.toolbar_edit_more_bg));
		// The background drawable together with outside-touchable lets a tap outside the popup
		// dismiss it.
		categoryPopup.setOutsideTouchable(true);
		categoryPopup.setAnimationStyle(android.R.style.Animation_Dialog);
		categoryPopup.update();
		categoryPopup.setTouchable(true);
		categoryPopup.setFocusable(true);
		categoryPopup.showAsDropDown(anchor);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FolderListAdapter.FolderItem item = (FolderListAdapter.FolderItem) parent.getAdapter().getItem(position);
				// The popup is dismissed before the check, so picking the path already shown just
				// closes the menu, with no label change, log or navigation.
				categoryPopup.dismiss();
				if (item.path.equals(currentPath)) {
					return;
				}
				LogRootFolder targetEntry = new LogRootFolder(item.path);
				categoryLabel = item.label;
				categoryText.setText(categoryLabel);
				// The list position is logged, not the path, so the logged value depends on the
				// adapter's item order.
				reportPathChoice(position);
				// The label is updated before navigation, so the header shows the new category
				// while the folder loads.
				navigateTo(targetEntry);
			}
		});
		categoryPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				ViewCompat.setRotation(arrowIcon, 180.0F);
			}
		});
	}

	/**
	 * Uses the same event name as reportCategory but under the key "alpcp", and swallows
	 * JSONException the same way.
	 */
	private void reportPathChoice(int position) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("alpcp", position);
			StatisticsManager.getInstance().logEvent("app_lb", jsonObject);
		} catch (JSONException e) {
		}
	}
}
