/*
 * Shows a folder list for choosing auto-backup source folders of pictures or of videos, and hands
 * almost every list event to one of two nested presenters picked by the constructor: 3 gives
 * PictureFolderMode and 4 gives VideoFolderMode. New data from the base view reaches refreshItems,
 * which passes the list to the presenter and redraws it. Row binding, toggles, title, back
 * handling and state saving are forwarded the same way. Turning a selection on is refused with a
 * toast once the presenter reports its limit of five reached.
 */
package com.pelvorix.android.view;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.pelvorix.android.ui.addressbar.AddressBarResources.AddressBarStyle;
import com.pelvorix.android.ui.autobackup.activity.AutoBackupCallback;
import com.pelvorix.android.ui.autobackup.activity.AutoBackupState;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.util.ItemFilter;
import com.pelvorix.fs.FileEntry;
import com.file.es.explorer.cleaner.manager.R;

import app.common.FolderListPresenter;
import app.common.FolderViewDelegate;

import java.util.List;

public class AutoBackupChooserView extends BaseFolderView
		implements AutoBackupCallback, FolderViewCallback {

	/**
	 * Null until changeMode runs late in the constructor, so several overrides check for null
	 * before using it.
	 */
	private FolderViewDelegate modeDelegate;
	private final TextView addButton;

	/**
	 * Any mode other than 3 or 4 throws IllegalArgumentException from changeMode, after the filter
	 * has already been set.
	 */
	public AutoBackupChooserView(Activity activity, int mode) {
		super(activity, AutoBackupPathView.createSorter(), null);
		addButton = (TextView)findViewById(R.id.btn_add);
		addButton.setOnClickListener(v -> onAddClick(v));
		initAddressBar();
		setHeaderColor(ContextCompat.getColor(getActivity(), R.color.window_txt_color_bcc));
		setFilter(AutoBackupPathView.createVisibleFilter());
		changeMode(mode);
		// Registered last, so data changes reach refreshItems only after the delegate exists.
		super.setOnDataChangedListener(fileEntries -> refreshItems(fileEntries));
	}

	private void onAddClick(View view) {
		modeDelegate.onAddClicked();
	}

	private void refreshItems(List<FileEntry> items) {
		modeDelegate.setItems(items);
		modeDelegate.refresh();
	}

	/**
	 * Hides the address bar view of the shared folder layout.
	 */
	private void initAddressBar() {
		View addressBar = findViewById(R.id.address_bar);
		addressBar.setVisibility(View.GONE);
		AddressBarStyle style = new AddressBarStyle();
		style.background = getActivity().getResources().getDrawable(R.color.transparent);
		style.clickBackground = getActivity().getResources()
				.getDrawable(R.drawable.main_addressbar_address_bg_click_02);
		style.textColor = R.color.window_addressbar_text;
		style.showSeparator = false;
		style.padding = 0;
		style.arrowDrawable = getActivity().getResources().getDrawable(R.drawable.arrow_gray);

	}

   @Override
	protected void onBindItem(FeaturedGridViewWrapper.ViewHolder holder, final int position) {
		if (modeDelegate != null && holder instanceof BaseExplorerView.ExplorerItemHolder) {
			modeDelegate.bindItem((BaseExplorerView.ExplorerItemHolder) holder, position);
		}
	}

	@Override
	protected void onItemToggled(FeaturedGridViewWrapper.ViewHolder holder, int position,
			boolean select) {
		// The limit is checked only when selecting, so deselecting always proceeds. When
		// isLimitReached(5) is true, the toast formats 5 into the message and the return skips
		// both the presenter and the base toggle, leaving the selection as it was.
		if (select && modeDelegate.isLimitReached(5)) {
			ToastUtils.show(
					getActivity().getString(R.string.auto_backup_up_to_n_folders, 5), android.widget.Toast.LENGTH_SHORT);
			return;
		}
		// The presenter hears of the toggle before the base class applies it.
		modeDelegate.onItemSelected(holder, position);
		super.onItemToggled(holder, position, select);
	}

	@Override
	public void setSelectionMode(boolean on) {
		super.setSelectionMode(on);
		if (modeDelegate != null) {
			modeDelegate.refresh();
		}
	}

	@Override
	public TextView getAddButton() {
		return addButton;
	}

	/**
	 * Each branch builds the presenter, then calls init and then refresh, so navigation has
	 * started before the first redraw.
	 */
	private void changeMode(int mode) {
		switch (mode) {
		case 3:
			modeDelegate = new PictureFolderMode(this);
			modeDelegate.init();
			modeDelegate.refresh();
			break;
		case 4:
			modeDelegate = new VideoFolderMode(this);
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

	@Override
	public void saveState(AutoBackupState outState) {
		modeDelegate.saveState(outState);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.auto_backup_chooser_view;
	}

	@Override
	public void onRelease() {
	}

	public static class PictureFolderMode extends FolderListPresenter implements ItemFilter {

		private AutoBackupChooserView owner;

		public PictureFolderMode(AutoBackupChooserView owner) {
			super(owner);
			this.owner = owner;
			owner.getToolbar().setTitle(R.string.auto_backup_choose_folder);
		}

		@Override
		public void init() {
			// Navigation is prepared on the owner before the first navigateTo.
			owner.prepareNavigation();
			navigateTo("pic://");
		}

		@Override
		public void onAddClicked() {
			// 1 is the picture code; the video presenter passes 2 here and to loadFolders.
			switchMode(1);
		}

		@Override
		protected void onFileBound(FileEntry file) {
			// Passes itself as the ItemFilter, so only entries that accept approves count as
			// pictures for the thumbnail.
			file.setExtra("thumb-file", createThumbnail(file, this));
		}

		@Override
		public void onItemsChanged(List<FileEntry> items) {
			loadFolders(items, 1);
		}

		@Override
		public boolean accept(Object object) {
			return isPictureFile((FileEntry) object);
		}

		public boolean isPictureFile(FileEntry file) {
			return FileUtils.isPictureFile(file);
		}
	}

	public static class VideoFolderMode extends FolderListPresenter implements ItemFilter {

		private AutoBackupChooserView owner;

		public VideoFolderMode(AutoBackupChooserView owner) {
			super(owner);
			this.owner = owner;
			owner.getToolbar().setTitle(R.string.auto_backup_choose_folder);
		}

		@Override
		public void init() {
			owner.prepareNavigation();
			navigateTo("video://");
		}

		@Override
		public void onAddClicked() {
			switchMode(2);
		}

		@Override
		protected void onFileBound(FileEntry file) {
			file.setExtra("thumb-file", createThumbnail(file, this));
		}

		@Override
		public void onItemsChanged(List<FileEntry> items) {
			loadFolders(items, 2);
		}

		@Override
		public boolean accept(Object object) {
			return isVideoFile((FileEntry) object);
		}

		public boolean isVideoFile(FileEntry file) {
			return FileUtils.isVideoFile(file);
		}
	}
}
