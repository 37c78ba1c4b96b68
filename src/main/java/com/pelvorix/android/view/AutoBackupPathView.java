/*
 * Browses folders to pick an auto-backup path, with a clickable address bar and three delegate
 * modes: 1, 2 and 5. The constructor prefers a pending mode held in the shared AutoBackupState and
 * clears it so it is used only once. A click first goes to handleItemClick, where the delegate may
 * consume it; otherwise it toggles selection or reaches the click handler. The view also registers
 * itself as click listener, letting the delegate act before the handler it saved. saveState writes
 * the delegate state, the mode and the current folder for the next view.
 */
package com.pelvorix.android.view;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelvorix.android.pop.esclasses.ESHorizontalScrollView;
import com.pelvorix.android.ui.addressbar.AddressBarResources.AddressBarStyle;
import com.pelvorix.android.ui.addressbar.AdvancedAddressBar;
import com.pelvorix.android.ui.autobackup.activity.AutoBackupCallback;
import com.pelvorix.android.ui.autobackup.activity.AutoBackupState;
import com.pelvorix.android.ui.drag.DragData;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileEntry;
import com.pelvorix.fs.FileFilter;
import com.file.es.explorer.cleaner.manager.R;

import app.common.AddressBarPaths;
import app.common.DensityUtils;
import app.common.FileComparator;
import app.common.FileContext;
import app.common.AutoBackupFolderPresenter;
import app.common.FolderViewDelegate;
import app.common.FullModeDelegate;
import app.common.SecondaryModeDelegate;

import java.util.ArrayList;
import java.util.List;

public class AutoBackupPathView extends BaseFolderView
		implements AutoBackupCallback, FeaturedGridViewWrapper.OnItemClickListener,
		FeaturedGridViewWrapper.OnItemLongClickListener, FeaturedGridViewWrapper.OnDataChangedListener<FileEntry>, FolderViewCallback {

	private FileEntry currentFolder;
	private TypedMap currentExtras;
	private int mode;
	private FolderViewDelegate modeDelegate;
	private AdvancedAddressBar addressBar;
	private ESHorizontalScrollView scrollView;
	private final TextView addButton;

	@Override
	public void onRelease() {

	}

	/**
	 * Shared with AutoBackupChooserView: a FileComparator built with true that lists folders ahead
	 * of files.
	 */
	static FileContext createSorter() {
		final FileComparator sorter = new FileComparator(true);
		sorter.setFoldersFirst(true);
		return sorter;
	}

	/**
	 * Hides entries flagged hidden and also any name starting with a dot, such as ".thumbnails",
	 * even when it is not flagged.
	 */
	static FileFilter createVisibleFilter() {
		return new FileFilter() {
			@Override
			public boolean accept(FileEntry fileEntry) {
				if (fileEntry.isHidden()) {
					return false;
				}
				if (fileEntry.getName().startsWith(".")) {
					return false;
				}
				return true;
			}
		};
	}

	/**
	 * Fetched before the view registers itself as click listener; onItemClick falls back to it
	 * when the delegate does not take the click.
	 */
	private final FeaturedGridViewWrapper.OnItemClickListener itemClickListener;

	public AutoBackupPathView(Activity activity, int mode) {
		super(activity, createSorter(), null);
		this.mode = mode;
		scrollView = (ESHorizontalScrollView) findViewById(R.id.scrollView);
		addButton = (TextView) findViewById(R.id.btn_add);
		addButton.setOnClickListener(v -> onAddClick(v));
		initAddressBar();
		setHeaderColor(ContextCompat.getColor(getActivity(), R.color.window_txt_color_bcc));
		setFilter(createVisibleFilter());
		AutoBackupState state = AutoBackupState.getInstance();
		// A saved mode above 0 wins and is reset to 0. Example: saved 5 with constructor mode 1
		// gives a FullModeDelegate and mode 5, while the next view built uses its own mode.
		if (state != null && state.mode > 0) {
			setupModeDelegate(state.mode);
			state.mode = 0;
		} else {
			setupModeDelegate(mode);
		}
		itemClickListener = getItemClickHandler();
		super.setOnDataChangedListener(this);
		super.setOnItemClickListener(this);
		super.setOnItemLongClickListener(this);
	}

	private void onAddClick(View view) {
		modeDelegate.onAddClicked();
	}

	private void initAddressBar() {
		addressBar = (AdvancedAddressBar) findViewById(R.id.address_bar);
		AddressBarStyle style = new AddressBarStyle();
		style.background = getActivity().getResources().getDrawable(R.color.transparent);
		style.clickBackground = getActivity().getResources()
				.getDrawable(R.drawable.main_addressbar_address_bg_click_02);
		style.textColor = R.color.window_addressbar_text;
		style.showSeparator = false;
		style.padding = 0;
		style.arrowDrawable = getActivity().getResources().getDrawable(R.drawable.arrow_gray);
		addressBar.setDrawableRes(style);
	}

    @Override
	protected void onBindItem(FeaturedGridViewWrapper.ViewHolder holder, final int position) {
		if (modeDelegate != null && holder instanceof ExplorerItemHolder) {
			modeDelegate.bindItem((ExplorerItemHolder) holder, position);
		}
	}

	@Override
	protected void handleItemClick(FeaturedGridViewWrapper.ViewHolder holder, final View view, final int position) {
		// A true return from the delegate means it handled the row, so no toggle or click follows.
		if (modeDelegate != null && modeDelegate.onItemSelected(holder, position)) {
			return;
		}
		// In selection mode the checkbox is flipped and toggleSelection updates the base state.
		// selectedItems then gains or loses DragData under the row key, and the row takes the
		// pressed colour or the grid background to match.
		if (isSelectionMode()) {
			boolean checked = holder.checkBox.isChecked();
			holder.checkBox.setChecked(!checked);
			toggleSelection(position);

			if (isSelected(position)) {
				DragData data = new DragData();
				data.setData(DensityUtils.fromView(holder.contentView));
				selectedItems.put(getItemKey(position), data);
				holder.contentView.setBackgroundColor(ThemeManager.getInstance().getColor(R.color.window_bg_press_color));
			} else {
				selectedItems.remove(getItemKey(position));
				holder.contentView.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.background_content_grid));
			}
		} else if (clickHandler != null) {
			clickHandler.onItemClick(listView, holder.itemView, position);
		}
	}

	@Override
	protected void loadFile(FileEntry entry, TypedMap extras) {
		// Only a non-null entry with an unsupported path is refused. The return skips the address
		// bar and the currentFolder and currentExtras updates, so they keep the last accepted
		// folder.
		if (entry != null && PathUtils.isUnsupportedPath(entry.getPath())) {
			ToastUtils.show(getActivity(), R.string.operation_not_supported_message, android.widget.Toast.LENGTH_SHORT);
			// The base took the path as current already: it gets the folder shown back.
			currentFile = currentFolder;
			currentPath = currentFolder == null ? null : currentFolder.getPath();
			return;
		}
		// The base loads the folder first; the address bar and the kept folder and extras follow
		// only on this path.
		super.loadFile(entry, extras);
		showAddressPath(entry.getPath());
		currentFolder = entry;
		currentExtras = extras;
	}

	/**
	 * Builds matching lists of segment names and paths for the address bar. Because of the post,
	 * the scroll to the right end runs after layout, keeping the deepest segment in view. Each
	 * call installs a new click listener that holds this call's paths.
	 */
	private void showAddressPath(String path) {
		addressBar.setIsBroadMode(true);
		final ArrayList<String> names = new ArrayList<>();
		final ArrayList<String> paths = new ArrayList<>();
		AddressBarPaths.build(getActivity(), path, names, paths);
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(View.FOCUS_RIGHT);
			}
		});
		addressBar.setOnAddressBarClickListener(new AdvancedAddressBar.OnAddressBarClickListener() {

            @Override
            public void onAddressClick(View parent, int position, int count) {
                // Clicking an address segment first leaves selection mode and drops the selection.
                if (isSelectionMode()) {
                    clearSelection();
                    setSelectionMode(false);
                }
                // The last segment is the current folder, so it does nothing. Example: with count
                // 3, positions 0 and 1 navigate and position 2 does not.
                if (position < count - 1) {
                    navigateTo(paths.get(position));
                }
            }
        });
		String[] displayNames = names.toArray(new String[names.size()]);
		addressBar.setDisplayPaths(displayNames);
	}

	@Override
	public void setSelectionMode(boolean on) {
		super.setSelectionMode(on);
		// No null check: the delegate is told whether selection is active, then redraws.
		modeDelegate.setActive(on);
		modeDelegate.refresh();
	}

	@Override
	public TextView getAddButton() {
		return addButton;
	}

	/**
	 * The view and layout are cleared before the new delegate's init runs on them.
	 */
	public void changeMode(int mode) {
		resetView();
		refreshLayout();
		setupModeDelegate(mode);
	}

	private void setupModeDelegate(int mode) {
		// The mode is stored before the switch, so an invalid value is kept even though the switch
		// then throws.
		this.mode = mode;
		switch (mode) {
		case 1:
			modeDelegate = new AutoBackupFolderPresenter(this);
			modeDelegate.init();
			modeDelegate.refresh();
			break;
		case 2:
			modeDelegate = new SecondaryModeDelegate(this);
			modeDelegate.init();
			modeDelegate.refresh();
			break;
		case 5:
			modeDelegate = new FullModeDelegate(this);
			modeDelegate.init();
			modeDelegate.refresh();
			break;
		default:
			throw new IllegalArgumentException("wrong mode=" + mode);
		}
	}

	@Override
	public void updateItems(List<FileEntry> items) {
		super.updateItems(items);
		if (modeDelegate != null) {
			modeDelegate.onItemsChanged(items);
		}
	}

	@Override
	protected void refreshTitle() {
		if (modeDelegate != null) {
			modeDelegate.bindTitle((TextView)titleView);
		}
		super.refreshTitle();
	}

	@Override
	public boolean canHandleBack() {
		if (modeDelegate != null) {
			return modeDelegate.canHandleBack();
		}
		return false;
	}

	public void setAddressBarVisible(boolean visible) {
		addressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onChanged(List<FileEntry> fileEntries) {
		if (modeDelegate != null) {
			modeDelegate.setItems(fileEntries);
			modeDelegate.refresh();
		}
	}

	@Override
	public void onItemClick(RecyclerView listView, View view, int position) {
		// The delegate decides first; only clicks it does not handle go to the saved listener.
		if (modeDelegate.handleItemClick(listView, view, position)) {
			return;
		}
		itemClickListener.onItemClick(listView, view, position);
	}

	@Override
	public boolean onItemLongClick(RecyclerView listView, View view, int position, boolean longClick, boolean checked) {
		if (modeDelegate != null) {
			return modeDelegate.handleItemLongClick(listView, view, position, longClick, checked);
		}
		return false;
	}

	@Override
	public void saveState(AutoBackupState outState) {
		// The delegate writes its part first; mode and folder follow. The constructor reads mode
		// back only when it is above 0.
		modeDelegate.saveState(outState);
		outState.mode = mode;
		outState.folder = currentFolder;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.auto_backup_path_view;
	}
}
