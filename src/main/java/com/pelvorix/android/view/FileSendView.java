/*
 * Shows a file-transfer page in one of two modes, chosen by the path given to loadFile: a home
 * view with send and receive buttons above a grouped transfer history, or a category grid of
 * recorded files under an address bar. Worker threads build the history and category lists from
 * HistoryManager records. They post them to a Handler as message 2 or 3, which fills the adapters
 * on the thread that ran initView. Checkbox changes on items flow through one SelectionListener
 * into selectedFiles and selectedItems. getSelectedFiles copies those lists, removeSelectedItems
 * uses them to drop rows, and onEnableChanged(false) clears them. The send button can park the
 * hotspot configuration in the static pendingWifi until restoreWifiConfig turns it back on.
 */
package com.pelvorix.android.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.net.wifi.WifiConfiguration;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.AppSettings2;
import com.pelvorix.android.pop.app.filetransfer.ApkShareActivity;
import com.pelvorix.android.pop.app.filetransfer.FileTransferReceiveActivity;
import com.pelvorix.android.pop.app.filetransfer.FileTransferSendActivity;
import com.pelvorix.android.pop.app.filetransfer.TransferFileSelectActivity;
import com.pelvorix.android.pop.app.log.WrapContentLinearLayoutManager;
import com.pelvorix.android.pop.esclasses.ESHorizontalScrollView;
import com.pelvorix.android.pop.utils.DpUtil;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.addressbar.AddressBarStyle;
import com.pelvorix.android.ui.addressbar.AdvancedAddressBar;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.recycler.ClassifyHeaderAdapter;
import com.pelvorix.android.ui.topclassify.ClassifyFolder;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.DeviceChecks;
import com.pelvorix.android.util.WifiHotspotUtil;
import com.pelvorix.fs.FileEntry;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.LogRootFolder;
import com.file.es.explorer.cleaner.manager.R;

import app.common.EventTracker;
import app.common.FileContext;
import app.common.BaseGroupAdapter;
import app.common.ClassifyAdapter;
import app.common.FileItem2;
import app.common.HistoryAdapter;
import app.common.TransferHistoryAdapter;
import app.common.AddressBarPaths;
import app.common.NotificationHelper;
import app.common.FileRecord;
import app.common.HistoryManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FileSendView extends BaseExplorerView {
	/**
	 * Last list posted by loadCategory for the open category; onEnableChanged unchecks its items
	 * when the page is disabled.
	 */
	private List<FileItem2> recentFiles; 
	/**
	 * One-shot request that onShow reads and clears; nothing in this class sets it to true.
	 */
	public boolean pendingScroll;
	private LinearLayout progressLayout;
	private LinearLayout arrowLayout;
	private LinearLayout tipLayout;
	private Handler handler;
	/**
	 * Kept in step with selectedItems: each check adds the entry here and its adapter position
	 * info there, and each uncheck removes both, so removeSelectedItems can drop history rows by
	 * position.
	 */
	private List<FileEntry> selectedFiles;
	private List<BaseGroupAdapter.ChildInfo> selectedItems;
	/**
	 * Built whole by loadHistory on a worker thread and swapped in before message 2; its insertion
	 * order decides which group comes first and starts expanded.
	 */
	private Map<HistoryGroup, List<FileItem2>> groups;
	public static boolean selectionActive;
	private HistoryAdapter historyAdapter;
	private ClassifyAdapter classifyAdapter;
	private TransferHistoryAdapter groupAdapter;
	private RecyclerView historyRecycler;
	private RecyclerView classifyRecycler;
	private GridLayoutManager classifyLayoutManager;
	private View classifyView;
	private View homeView;
	private AdvancedAddressBar addressBar; 
	private Button sendButton;
	private Button receiveButton;
	private TextView noInstallText;
	private SelectionListener selectionListener; 
	/**
	 * Hotspot configuration saved by the send button when it switches the hotspot off; static so
	 * restoreWifiConfig can reach it without an instance.
	 */
	public static WifiConfiguration pendingWifi;
	/**
	 * Category of the open classify page, 0 until one is first opened; the history listener
	 * reloads a category only when this is non-zero.
	 */
	private int category;
	private ImageView emptyIcon;
	
	public FileSendView(Activity activity, FileContext fileContext, ViewCallback callback) {
		super(activity, fileContext, callback);
	}

	
	@Override
	protected void initView() {
		// Bound to the thread that runs initView. The loader threads post results here so that
		// views are only touched on that thread. Message 2 reads the groups field, assigned before
		// the message is sent; message 3 carries the files and the category they were loaded for.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 2: history loaded, 3: category files loaded
				if (msg.what == 2) {
					if (groups != null) { 
						if (groups.isEmpty()) {
							arrowLayout.setVisibility(View.GONE);
						} else {
							tipLayout.setVisibility(View.GONE);
							historyRecycler.setVisibility(View.VISIBLE);
						}
						if(msg.obj != null) {
							// msg.obj is the per-type count map from getTransferStats; a null map
							// leaves the adapter's counts as they were.
							Map<Integer, Integer> map = (Map<Integer, Integer>) msg.obj;
							historyAdapter.setNewCounts(map);
						}
						// Only group 0 starts expanded, matching the expanded flag loadHistory
						// sets on the first group it builds.
						SparseBooleanArray expandedGroups = new SparseBooleanArray(groups.size());
						expandedGroups.put(0, true);
						groupAdapter.setData(groups, expandedGroups);
						
						historyAdapter.notifyDataSetChanged();
					}
					
					// The spinner is hidden even when groups is still null, so it never stays on
					// after a load.
					progressLayout.setVisibility(View.GONE);
				} else if(msg.what == 3 && msg.arg1 == category){
					// Only the load of the category that is open now is shown.
					recentFiles = (List<FileItem2>) msg.obj;
					if(recentFiles != null && classifyAdapter != null) {
						classifyAdapter.setItems(recentFiles);
					}
				}
				
			}
		};

		selectedFiles = new ArrayList<FileEntry>();
		selectedItems = new ArrayList<BaseGroupAdapter.ChildInfo>();
		// Static, so it is shared by every instance. It is cleared here and in
		// onEnableChanged(false), never by deselecting the last item.
		selectionActive = false;

		selectionListener = new SelectionListener() {
			@Override
			public void onItemChecked(FileEntry fileEntry, boolean selected,
					BaseGroupAdapter.ChildInfo info) {
				if (selected) {
					selectedFiles.add(fileEntry);
					selectedItems.add(info);
				} else {
					selectedFiles.remove(fileEntry);
					selectedItems.remove(info);
				}

				// The activity enters selection mode only on the first check. On every check or
				// uncheck, its observer gets a fresh copy of the list, so later edits here never
				// reach it.
				if (!selectedFiles.isEmpty()) {
					if (!selectionActive) {
						selectionActive = true;
						((FileExplorerActivity) activity)
								.enterSelectionMode();
					}
				}

				((FileExplorerActivity) activity).selectionObserver
						.onChanged(new ArrayList<FileEntry>(selectedFiles));
			}
		};
		
		// One listener is added per initView; onDestroy calls HistoryManager.release.
		HistoryManager.getInstance().addListener(new HistoryManager.ChangeListener() {
			@Override
			public void onChanged() {
				// The change callback may arrive off the UI thread, so reloading is posted. The
				// category is reloaded only while a classify page is open; getParentEntry nulls the
				// adapter on leaving it.
				DeviceChecks.runOnUiThread( new Runnable() {
					@Override
					public void run() {
						loadHistory();
						if (category != 0 && classifyAdapter != null) {
							loadCategory(category);
						}
					}
				});
			}
		});

		progressLayout = (LinearLayout) findView(R.id.progress_layout);
		arrowLayout = (LinearLayout) findView(R.id.file_transfer_lin_arrow);
		// Jumps the history back to its first row; onScrolled decides whether the arrow is
		// visible.
		arrowLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				historyRecycler.scrollToPosition(0);
			}
		});
		tipLayout = (LinearLayout) findView(R.id.file_transfer_lin_tip);

		historyRecycler = (RecyclerView) findView(R.id.file_transfer_recyclerview);
		historyAdapter = new HistoryAdapter(activity);
		groupAdapter = new TransferHistoryAdapter(activity, null);
		groupAdapter.setEditable(false);
		historyAdapter.setGroupAdapter(groupAdapter);

		historyRecycler.setLayoutManager(new WrapContentLinearLayoutManager(activity));
		historyRecycler.setNestedScrollingEnabled(false);
		historyRecycler.setAdapter(historyAdapter);
		historyRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				LinearLayoutManager layoutManager = (LinearLayoutManager) historyRecycler.getLayoutManager();
				int firstItem = layoutManager.findFirstVisibleItemPosition();
				// The arrow appears once the first row has scrolled off the top, and hides again
				// when it is back in view.
				if (firstItem > 0) {
					arrowLayout.setVisibility(View.VISIBLE);
				} else {
					arrowLayout.setVisibility(View.GONE);
				}
			}
		});

		groupAdapter
				.setSelectionClickListener(new BaseGroupAdapter.SelectionClickListener<HistoryGroup, FileItem2>() {
					@Override
					public void onChildClick(int section, BaseGroupAdapter.ChildInfo child,
									FileItem2 item) {
						EventTracker.getInstance().track("sender", "history", true);
						if (FileExplorerActivity.getInstance() != null) {
							// If exists() throws, the error is only logged and the item is still
							// opened below.
							try {
								if (!item.exists()) {
									ToastUtils.show(activity, R.string.sender_file_not_exist, Toast.LENGTH_SHORT);
									return;
								}
							} catch (FileSystemException e) {
								e.printStackTrace();
							}
							String path = item.getAbsolutePath();
							
							// Folders open in the explorer at their path; anything else is opened
							// as a file by name and path.
							if(item.getFileType().isDir()) {
								FileExplorerActivity.getInstance().openFolder(path);
							} else {
								FileExplorerActivity.getInstance().openFile(item.getName(), path);
							}
						}
					}

					@Override
					public void onGroupClick(int section, BaseGroupAdapter.GroupInfo groupInfo,
									HistoryGroup group) {
					}
				});

		groupAdapter
				.setSelectionChangeListener(new BaseGroupAdapter.SelectionChangeListener() {
					@Override
					public void onGroupExpanded(int section) {
						// historyAdapter holds groupAdapter through setGroupAdapter, so it is
						// redrawn whenever a group opens or closes.
						historyAdapter.notifyDataSetChanged();
					}

					@Override
					public void onGroupCollapsed(int section) {
						historyAdapter.notifyDataSetChanged();
					}
				});

		sendButton = (Button) findView(R.id.btn_send);
		receiveButton = (Button) findView(R.id.btn_receive);
		noInstallText = (TextView) findView(R.id.tv_no_install_es);
		// Underlines the link text by setting the paint flag directly.
		noInstallText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		noInstallText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventTracker.getInstance().track("sender", "noES", true);
				Intent intent = new Intent(activity,
						ApkShareActivity.class);
				activity.startActivity(intent);
			}
		});

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventTracker.getInstance().track("sender", "send", true);
				
				// remember the hotspot configuration so it can be restored later
				if (WifiHotspotUtil.isHotspotEnabled()) {
					pendingWifi = WifiHotspotUtil.getHotspotConfiguration();
					WifiHotspotUtil.disableHotspot();
				}
				
				// The hotspot is off before the selection screen starts; restoreWifiConfig turns
				// it back on with the saved configuration.
				Intent intent = new Intent(activity, TransferFileSelectActivity.class);
				activity.startActivity(intent);
			}
		});

		receiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventTracker.getInstance().track("sender", "receive", true);
				
				Intent intent = new Intent(activity,
						FileTransferReceiveActivity.class);
				activity.startActivity(intent);
			}
		});

		homeView = findView(R.id.file_send_home_view);
		classifyView = findView(R.id.file_send_classify_view);
		classifyRecycler = (RecyclerView)findView(R.id.recyclerview_classify);
		// Starts at four columns; updateSpanCount changes this when a category page opens.
		classifyLayoutManager = new GridLayoutManager(activity, 4);
		classifyRecycler.setLayoutManager(classifyLayoutManager);
		addressBar = (AdvancedAddressBar) findView(R.id.address_bar);
		
		findViews();
		
		// Runs last, after every view and listener above is bound.
		startTransferIfNeeded();
	}
	
	private void startTransferIfNeeded() {
		// The send activity is started with no extras whenever the settings flag says no transfer
		// has started.
		if (!AppSettings.getInstance().isTransferStarted()) {
			FileTransferSendActivity.start(getActivity(), null);
		}
	}
	
	
	@Override
	protected void loadFile(FileEntry entry,
								 TypedMap extras) {
			// Clears the previous page's empty view. currentPath is set before branching, because
			// isInPathMode and getParentEntry read it.
			hideEmptyView();
			FileExplorerActivity.getInstance().resetToolbar();
			this.currentPath = entry.getPath();
			if (PathUtils.isFileSendRoot(entry.getPath())) {
				showHomeView();
				// With history on, the tip hides and a load starts; the spinner shows only if
				// DpUtil allows, and message 2 hides it again.
				if (AppSettings2.getInstance().isTransferHistoryEnabled()) {
					tipLayout.setVisibility(View.GONE);
					loadHistory();
					if (DpUtil.shouldShowLoading(activity)) {
						progressLayout.setVisibility(View.VISIBLE);
					}
				} else {
					// With history off, no load runs: the list, arrow and spinner are hidden and
					// only the tip shows.
					historyRecycler.setVisibility(View.GONE);
					tipLayout.setVisibility(View.VISIBLE);
					arrowLayout.setVisibility(View.GONE);
					progressLayout.setVisibility(View.GONE);
				}
				
				
			} else if(entry instanceof ClassifyFolder){
				showClassifyView();
				final ClassifyFolder classifyFolder = (ClassifyFolder) entry;
				// category is assigned before loadCategory so the message-3 arg1 check matches. A
				// new adapter per opening drops the previous page's items.
				category = classifyFolder.getCategory();
				classifyAdapter = new ClassifyAdapter(activity);
				classifyRecycler.setAdapter(classifyAdapter);
				classifyAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
					@Override
					public void onChanged() {
						super.onChanged();
						// Runs on every full data change, so an empty list from setItems shows the
						// empty view and a filled one hides it.
						if(classifyAdapter.getItemCount() == 0) {
							showEmptyView();
						}else {
							hideEmptyView();
						}
					}
				});
				classifyAdapter.setCategory(classifyFolder.getCategory());
				// The device's categories in a header over the grid.
				classifyRecycler.setAdapter(new ClassifyHeaderAdapter(activity, classifyRecycler, "sender"));
				// Called after classifyAdapter exists so category 2 can pass it an item size.
				updateSpanCount(category);
				loadCategory(classifyFolder.getCategory());
				setAddressPath(entry.getPath());
			}
		
		
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Releases the shared HistoryManager and dismisses the activity's notification after the
		// base teardown.
		HistoryManager.getInstance().release();
		
		NotificationHelper.dismiss(activity);
	}

	public void onCategoryChanged(int category) {
		// Recomputes columns only while a classify page is open, using the stored category.
		if (currentPath != null && !PathUtils.isFileSendRoot(currentPath)) {
			updateSpanCount(this.category);
		}
	}
	
	private void updateSpanCount(int category) {
		
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		
		boolean isTablet = DpUtil.isTablet(activity);
		
		
		int orientation = activity.getResources().getConfiguration().orientation;
		boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
		// Categories outside 1 to 5 match no case and leave the layout manager's span count
		// unchanged.
		int spanCount = 1;
		switch (category) {
			case 1:
			case 5: 	
				// Tablets always get four columns for these categories.
				if(isTablet) {
					spanCount = 4;
				} else {
					// screen width in inches, then in millimetres
					float widthInches = dm.widthPixels / dm.densityDpi;
					float widthMm = widthInches * 25.4f;
					if(isPortrait){
						spanCount = 4;
						if(widthMm < 50) {
							spanCount = 3;
						} else if(widthMm > 60) {
							spanCount = 5;
						}
					} else {
						// Landscape example: 2400 px at 420 dpi gives 5 inches, 127 mm; 127 / 13 +
						// 0.5 = 10.27 rounds to 10, then minus 2 gives 8 columns, or minus 1 gives
						// 9 in compact layout.
						spanCount = (int) ((widthMm / 13f) + 0.5f);
						if (!ThemeManager.getInstance().isCompactLayout()) {
							spanCount -= 2;
						} else {
							spanCount -= 1;
						}
					}
						
				}
				classifyLayoutManager.setSpanCount(spanCount);
				break;
			case 2:
				int[] wh = DpUtil.getScreenSize(activity);
				// Example: a 1080 x 2400 screen gives short side 1080 and long side 2400 in either
				// orientation.
				int s_w = Math.min(wh[0], wh[1]);
				int l_w = Math.max(wh[0], wh[1]);
				
				if (!isPortrait && !isTablet) {
					
					double splitW = l_w;
					double splitH = s_w;
					double d = (splitW / splitH) * 4;
					// Landscape phone: 2400 / 1080 * 4 = 8.88, truncated to 8 columns of 2400 / 8
					// = 300 px; portrait or tablet gives 4 columns of 1080 / 4 = 270 px.
					spanCount = (int) d;
					int w = l_w / spanCount;
					s_w = w;
				} else {
					spanCount = 4;
					int w = s_w / spanCount;
					s_w = w;
				}
				ClassifyAdapter adapter = this.classifyAdapter;
				if(adapter != null) {
					adapter.setItemSize(s_w);
				}
				classifyLayoutManager.setSpanCount(spanCount);
				break;
			case 3:
			case 4:
				// These categories show as a single-column list.
				classifyLayoutManager.setSpanCount(1);
				break;
			
		}
	}
	
	@Override
	public void onShow() {
		super.onShow();
		
		// One-shot flag that scrolls to the second row when the page shows next, but only if the
		// history has rows.
		if (pendingScroll) {
			// Cleared before the row check, so the request fires at most once even when there is
			// nothing to scroll to.
			pendingScroll = false;
			if (groupAdapter != null && groupAdapter.getItemCount() > 0)
				historyRecycler.smoothScrollToPosition(1);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Redraws both lists so their rows rebind under the new configuration.
		historyAdapter.notifyDataSetChanged();
		
		if(classifyAdapter != null) {
			classifyAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onEnableChanged(boolean visible) {
		super.onEnableChanged(visible);
		if (!visible) {
			
			// Resets the static flag so the next check enters selection mode again.
			selectionActive = false;
			
			if(groups != null && groups.size() > 0) {
				for(List<FileItem2> items : groups.values()) {
					if(items != null && items.size() > 0) {
						for(FileItem2 item : items) {
							// Unchecks every history item in place, because the adapters draw
							// check state from the items.
							item.checked = false;
						}
					}
				}
			}
			selectedFiles.clear();
			selectedItems.clear();
			
			if(recentFiles != null) {
				for(FileItem2 item : recentFiles) {
					item.checked = false;
				}
			}
		} 
		
		// Runs whether the page is disabled or enabled, so check boxes always show the current
		// state.
		historyAdapter.notifyDataSetChanged();
		if(classifyAdapter != null) {
			classifyAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public List<FileEntry> getSelectedFiles() {
		// Returns a copy, so callers can change it without touching the selection.
		return new ArrayList<FileEntry>(selectedFiles);
	}

	@Override
	public void setSelectionMode(boolean on) {
		// Leaving selection mode drops the checks, as hiding the page does.
		if (!on) {
			onEnableChanged(false);
		}
		super.setSelectionMode(on);
	}


	/**
	 * Touch listeners passed here are ignored by this view.
	 */
	@Override
	public void setContentTouchListener(View.OnTouchListener listener) {
	}


	public void setEnabledState(boolean enabled) {
		
	}
	
	private void loadHistory() {
		new Thread() {
			public void run() {
				// LinkedHashMap keeps the groups in the order getGroupedRecords iterates its keys.
				final Map<HistoryGroup, List<FileItem2>> newGroups = new LinkedHashMap<HistoryGroup, List<FileItem2>>();
				Map<String, List<FileRecord>> groups = HistoryManager.getInstance().getGroupedRecords();
				if (groups != null) {
					int index = 0;
					for (String key : groups.keySet()) {
						List<FileRecord> records = groups.get(key);

						HistoryGroup newGroup = new HistoryGroup();
						// The count uses every record, including any null ones skipped below.
						newGroup.count = records == null ? 0 : records.size();
						// Keys must contain an underscore; the title is the text before the first
						// one, so "abc_def" becomes "abc".
						newGroup.title = key.substring(0, key.indexOf("_"));
						if (index == 0) {
							newGroup.expanded = true;
						}
						List<FileItem2> newItems = new ArrayList<FileItem2>();
						if (records != null) {
							for (FileRecord record : records) {
								// Null records or paths are skipped, but missing files are kept;
								// onChildClick checks existence when one is tapped.
								if (record == null || record.path == null) {
									continue;
								}
								File file = new File(record.path);
								FileItem2 fileItem = new FileItem2(file);

								if (file.isDirectory()) {
									fileItem.isFolder = true;
									// listFiles returns null for a folder it cannot read, which
									// leaves childCount at its default.
									if(file.listFiles() != null) {
										fileItem.childCount = file.listFiles().length;
									}
								}
								fileItem.recordTime = record.recordTime;
								fileItem.peerName = record.peerName;
								fileItem.transferType = record.transferType;
								fileItem.checkListener = selectionListener;
								newItems.add(fileItem);
							}
						}
						newGroups.put(newGroup, newItems);

						++index;
					}
				}

				// The new-file counts are computed on the worker thread, so they never block the
				// UI.
				Map<Integer, Integer> map = getTransferStats();
				FileSendView.this.groups = newGroups;
				Message message = new Message();
				message.what = 2;
				message.obj = map;
				handler.sendMessage(message);
			}

			;
		}.start();
	}

	private Map<Integer, Integer> getTransferStats() {
		// Maps each transfer type 1 to 5 to its last transfer time, for HistoryManager to count
		// newer records per type.
		Map<Integer, Long> timeMap = new HashMap<Integer, Long> ();
		timeMap.put(1, getLastTransferTime(1));
		timeMap.put(2, getLastTransferTime(2));
		timeMap.put(3, getLastTransferTime(3));
		timeMap.put(4, getLastTransferTime(4));
		timeMap.put(5, getLastTransferTime(5));
		return HistoryManager.getInstance().getNewFileCounts(timeMap);
	}

	private long getLastTransferTime(int type) {
		long lastTime = AppSettings.getInstance().getLastTransferTime(type);
		if (lastTime == -1) {
			// no record yet: fall back to three days ago
			lastTime = new Date().getTime() - 72*3600*1000;
		}
		return lastTime;
	}



	private void loadCategory(final int category) {
		new Thread() {
			public void run() {
				final List<FileRecord> records = HistoryManager.getInstance().getRecords(category);
				
				List<FileItem2> currentRecentFiles = new ArrayList<FileItem2>();
				
				for (FileRecord record : records) {
					File file = new File(record.path);
					// Unlike loadHistory, records whose file no longer exists are dropped here.
					if(!file.exists()) {
						continue;
					}
					FileItem2 fileItem = new FileItem2(file);
					
					if (file.isDirectory()) {
						fileItem.isFolder = true;
						if(file.listFiles() != null) {
							fileItem.childCount = file.listFiles().length;
						}
					}
					fileItem.recordTime = record.recordTime;
					fileItem.peerName = record.peerName;
					fileItem.transferType = record.transferType;
					fileItem.checkListener = selectionListener;
					currentRecentFiles.add(fileItem);
				}
				
				Message message = new Message();
				message.what = 3;
				// Tags the result with its category so the handler discards it if another page has
				// opened since.
				message.arg1 = category;
				message.obj = currentRecentFiles;
				handler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * Implemented once in initView and attached to every loaded item as its checkListener.
	 */
	public static interface SelectionListener {
		void onItemChecked(FileEntry fileEntry, boolean selected,
				BaseGroupAdapter.ChildInfo info);
	}

	/**
	 * Inner class, so each group belongs to a view instance; removeSelectedItems lowers count as
	 * rows go.
	 */
	public class HistoryGroup {
		public String title;
		public int count;
		public boolean expanded;
	}

	/**
	 * Shows the history list in place of the tip.
	 */
	public void showFileList() {
		tipLayout.setVisibility(View.GONE);
		historyRecycler.setVisibility(View.VISIBLE);
	}

	public void removeSelectedItems() {
		// Classify-page removal goes through classifyAdapter, which is non-null only while such a
		// page is open.
		if(isInPathMode()) {
			if(selectedFiles != null) {
				for(FileEntry file: selectedFiles){
					 classifyAdapter.removeItem(file);
				}
			}
		} else {
			if (selectedItems != null) {
				BaseGroupAdapter.GroupInfo lastGroup = null;
				int lastDeleteSize = 0;
				for (BaseGroupAdapter.ChildInfo item : selectedItems) {
					groupAdapter.removeChild(item);
					Object object = groupAdapter.getGroup(item.group.position);
					// The group header's count drops by one for each removed child.
					if (object != null && object instanceof HistoryGroup) {
						((HistoryGroup) object).count--;
					}
					// Example: selected items in groups A, A, B. The first two count against A; B
					// differs, so A and B are both redrawn and B becomes the group compared next.
					if (lastGroup == null) {
						lastGroup = item.group;
					}
					// If every selected item is in one group, that group is redrawn once after the
					// last removal. Otherwise, whenever an item's group differs from the previous
					// item's group, both groups are redrawn.
					if (lastGroup == item.group) {
						lastDeleteSize++;
						if (lastDeleteSize == selectedItems.size()) {
							groupAdapter.notifyItemChanged(item.group.position);
						}
					} else {
						groupAdapter.notifyItemChanged(lastGroup.position);
						groupAdapter.notifyItemChanged(item.group.position);
						lastGroup = item.group;
					}
				}
			}
		}
	}

	public void refreshHistory() {
		historyAdapter.notifyDataSetChanged();
	}

	public static void restoreWifiConfig() {
		// The saved configuration is cleared after use, so a second call does nothing.
		if (pendingWifi != null) {
			WifiHotspotUtil.setWifiApEnabled(pendingWifi, true);
			pendingWifi = null;
		}
	}

	private void showHomeView() {
		homeView.setVisibility(View.VISIBLE);
		classifyView.setVisibility(View.GONE);
	}
	
	private void showClassifyView() {
		homeView.setVisibility(View.GONE);
		classifyView.setVisibility(View.VISIBLE);
	}

	public void setAddressPath(String path) {
		AddressBarStyle.DrawableConfig drawableConfig = new AddressBarStyle.DrawableConfig();
		// Transparent background, gray arrow and no icon for the category page's address bar.
		drawableConfig.background = activity.getResources().getDrawable(R.color.transparent);
		drawableConfig.pressedBackground = activity.getResources().getDrawable(R.drawable.main_addressbar_address_bg_click_02);
		drawableConfig.textColorRes = R.color.window_addressbar_text;
		drawableConfig.showIcon = false;
		drawableConfig.iconRes = 0;
		drawableConfig.arrow = activity.getResources().getDrawable(R.drawable.arrow_gray);
		addressBar.setDrawableRes(drawableConfig);
		addressBar.setIsBroadMode(true);

		final List<String> paths = new ArrayList<String>();
		List<String> displayNames = new ArrayList<String>();
		// buildPaths fills two lists in step: paths[i] is where crumb i navigates and
		// displayNames[i] is its label.
		AddressBarPaths.buildPaths(activity, path, paths, displayNames);
		
		final ESHorizontalScrollView scrollView = (ESHorizontalScrollView) findView(R.id.scrollView);
		// Posted so the scroll runs after the bar lays out the new names, showing the rightmost
		// crumb.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(View.FOCUS_RIGHT);
			}
		});
		
		addressBar.setOnAddressBarClickListener(new AdvancedAddressBar.OnAddressBarClickListener() {
			@Override
			public void onAddressClick(View view, int position, int count) {
				// The last crumb is the current location, so clicking it does nothing.
				if (position < count - 1) {
					navigateTo(paths.get(position));
				}
			}
		});
		final String[] names = displayNames.toArray(new String[displayNames.size()]);
		addressBar.setDisplayPaths(names);
	}
	
	

	@Override
	public FileEntry getParentEntry() {
		// From the root there is no parent. From a classify page, the adapter is emptied and
		// dropped, which stops history-driven reloads, and the view goes to the root. With no
		// path, the base class decides.
		if(currentPath != null) {
			if (PathUtils.isFileSendRoot(currentPath)) {
				return null;
			} else {
				classifyAdapter.setItems(null);
				classifyAdapter = null;
				navigateTo("filesend://");
				return new LogRootFolder("filesend://");
			} 
		}
		return super.getParentEntry();
	}

	private boolean isInPathMode() {
		// True exactly while a classify page is open.
		return currentPath != null && !PathUtils.isFileSendRoot(currentPath);
	}

	protected void findViews() {
		emptyView = findView(android.R.id.empty);
		emptyIcon = (ImageView) findView(R.id.content_empty_iv);
	}

	protected void showEmptyView() {
		if(emptyView != null) {
			if(emptyIcon != null) {
				emptyView.setVisibility(View.VISIBLE);
				int imgId = R.drawable.none_folder;
				// The icon follows the open category; category 5 and any other value keep the
				// folder image.
				switch (category) {
					case 1:
						imgId = R.drawable.none_app;
						break;
					case 2:
						imgId = R.drawable.none_image;
						break;
					case 3:
						imgId = R.drawable.none_music;
						break;
					case 4:
						imgId = R.drawable.none_video;
						break;	
					default:
						break;
				}
				emptyIcon.setImageResource(imgId);
			}
		}
	}

	protected void hideEmptyView() {
		if(emptyView != null) {
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.file_send_view;
	}
}
