/*
 * Shows one storage path as a home block: a title, a progress bar and available and total sizes.
 * The values are stored on each setter call and pushed into the views only once bindView has found
 * them, so setters called before binding take effect at bind time. The enabled, supported and
 * loaded flags are set from outside and decide how the list treats USB devices.
 */
package app.common;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.StoragePaths;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.HomeSdcardProgressView;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.util.FsPathUtils;
import com.file.es.explorer.cleaner.manager.R;

public class StorageItem extends HomeBlock {

	private TextView nameView;
	private HomeSdcardProgressView progressView;
	
	
	private TextView availableView;
	private TextView totalView;
	
	private TextView sizeDividerView;
	private String title; // 分区的标题
	private View.OnClickListener clickListener;
	
	private String path; // 存储路径
	private long availableBytes;
	private long totalBytes;
	/**
	 * False while a USB device is still loading; applied to the view at bind and by
	 * setItemEnabled.
	 */
	private boolean enabled = true;//otg设备disable样式
	/**
	 * Set false when a USB device reports an unsupported type; a click on the item then shows a
	 * toast.
	 */
	private boolean supported = true;//否是支持显示otg设备
	/**
	 * Set false for unsupported USB items when path discovery finishes, which hides them from the
	 * list.
	 */
	private boolean loaded = true;
	public StorageItem(FileExplorerActivity activity) {
		super(activity);
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setDisplayTitle(String title) {
		this.title = title;
		if (nameView != null) {
			nameView.setText(title);
		}
	}
	
	/**
	 * A USB path with a total of 0 or less shows empty texts and hides the divider; negative
	 * values elsewhere show "0". Nothing is drawn until the views are bound.
	 */
	public void setSizes(long available, long total) {
		availableBytes = available;
		totalBytes = total;
		if(availableView != null && totalView != null){
			if(PathUtils.isUsbPath(path)&&totalBytes<=0){
				availableView.setText("");
				totalView.setText("");
				sizeDividerView.setVisibility(View.INVISIBLE);
			}else{
				sizeDividerView.setVisibility(View.VISIBLE);
				if(availableBytes < 0 || totalBytes < 0) {
					availableView.setText("0");
					totalView.setText("0");
				}
				else {
					if(totalBytes > Integer.MAX_VALUE){
						availableView.setText(FsPathUtils.formatSize(availableBytes));
						totalView.setText(FsPathUtils.formatSize(totalBytes));
					}
					else{
						availableView.setText(FsPathUtils.formatSize(availableBytes));
						totalView.setText(FsPathUtils.formatSize(totalBytes));
					}
				}
			}
		}
	}
	
	/**
	 * Also overwrites the stored sizes, so a later bindView shows these values.
	 */
	public void updateProgress(long available, long total) {
		availableBytes = available;
		totalBytes = total;
		if(progressView != null){
			progressView.setProgress(availableBytes, totalBytes);
		}
	}
	
	public void setItemClickListener(View.OnClickListener listener) {
		clickListener = listener;
	}
	
	public String getPath() {
		return path;
	}
	
	public void setPath(String path) {
		this.path = path;
	}
	
	@Override
	protected void bindView(View layout) {
		nameView = view.findViewById(R.id.name);
		nameView.setTextColor(ThemeManager.getInstance().getColor(R.color.window_txt_color_bcc));
		progressView = view.findViewById(R.id.home_sdcard_progress);
		String internalPath = StoragePaths.getInternalPath();
		// Only the internal storage bar turns to the warning color when space is insufficient.
		if(path.equals(internalPath)) {
			int color = R.color.window_line_color_o2;
			if(StorageSpaceMonitor.isSpaceInsufficient())
				color = R.color.c_es_actionbar_insufficient_space_bg;
			progressView.setProgressColor(FexApplication.getInstance().getThemeManager().getColor(color));
		} else {
			progressView.setProgressColor(FexApplication.getInstance().getThemeManager().getColor(R.color.window_line_color_o2));
		}
		// Matches the list split: local non-OTG paths use the card background, all others the OTG
		// background.
		if (PathUtils.isLocalPath(path) && !PathUtils.isOtgPath(path)) { //sdcard 和 内置存储
			view.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.home_sdcard_bg_selector));
		}else { //OTG内置存储
			view.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.bg_otg));
		}
		
		view.setFocusable(true);

		availableView = view.findViewById(R.id.available);
		availableView.setTextColor(ThemeManager.getInstance().getColor(R.color.window_txt_color_b99));
		totalView = view.findViewById(R.id.total);
		totalView.setTextColor(ThemeManager.getInstance().getColor(R.color.window_txt_color_b99));
		sizeDividerView = view.findViewById(R.id.size_divider);
		sizeDividerView.setTextColor(ThemeManager.getInstance().getColor(R.color.window_txt_color_b99));
		
		nameView.setText(title);
		Drawable rightDrawable = activity.getResources().getDrawable(R.drawable.ic_arrow_more_new);
		nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
		// Negative sizes display as "0" and an empty bar drawn as 0 of 100.
		if(availableBytes < 0 || totalBytes < 0) {
			availableView.setText("0");
			totalView.setText("0");
		}
		else {
			if(totalBytes > Integer.MAX_VALUE){
				availableView.setText(FsPathUtils.formatSize(availableBytes));
				totalView.setText(FsPathUtils.formatSize(totalBytes));
			}
			else{
				availableView.setText(FsPathUtils.formatSize(availableBytes));
				totalView.setText(FsPathUtils.formatSize(totalBytes));
			}
		}
		
		if(availableBytes < 0 || totalBytes < 0) {
			progressView.setProgress(0, 100);
		}
		else {
			progressView.setProgress(availableBytes, totalBytes);
		}
		
		// The click listener and enabled state are applied here, so values set before binding
		// reach the view now.
		view.setOnClickListener(clickListener);
		view.setEnabled(enabled);
	}
	public void setProgressColor(int color) {
		if(progressView != null) {
			progressView.setProgressColor(color);
		}
	}

	public boolean isSupported() {
		return supported;
	}

	public void setSupported(boolean supported) {
		this.supported = supported;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public boolean isLoaded() {
		return loaded;
	}
	
	/**
	 * Applies at once when a view exists; otherwise bindView applies it later.
	 */
	public void setItemEnabled(boolean enabled) {
		this.enabled = enabled;
		if(view != null) {
			view.setEnabled(enabled);
		}
	}
}
