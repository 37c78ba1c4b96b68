/*
 * Shows transfer progress in an inflated layout: each setter stores a value in a field and posts a
 * numbered message to the Handler, whose handleMessage reads that field and updates the bar, size,
 * percent, speed and message views. The Handler is built with the no-argument constructor, so it
 * binds to the looper of the thread that constructs the view, and updates posted from other
 * threads run there. Fields are written before posting, so the handler shows the latest value when
 * it runs, not the value at posting time. progressListener turns each ProgressInfo into these
 * setter calls.
 */
package com.pelvorix.android.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvorix.android.util.DeviceChecks;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.util.FsPathUtils;
import com.file.es.explorer.cleaner.manager.R;

import app.common.DownloadTask;
import app.common.ProgressListener;

import java.math.BigDecimal;

public class ProgressView extends ExplorerItemView {
	private long totalSize = 0;
	private long doneSize = 0;
	/** 进度条显示的消息 */
	public TextView messageView;
	private ProgressBar progressBar;
	/** 以百分比显示进度 */
	public TextView percentView;
	/** 已完成进度 */
	public TextView completedView;
	/** 总进度 */
	public TextView totalView;
	public TextView speedView;
	private View footPercentView;
	private View footSpeedView;

	private long secondTotal;
	private long secondDone;
	private boolean messageFixed;
	/** 发送到messageView的消息 */
	private String message;
	private int speedBytes;

	boolean formatSizes = true;

	public final Handler handler = new Handler() {
		/** Divisor applied to sizes before they are passed to the progress bar */
		private int unit = 1;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String total = formatSizes ? FsPathUtils.formatSize(totalSize)
						: String.valueOf(totalSize);
				if (footPercentView != null) {
					footPercentView.setVisibility(View.VISIBLE);
				}
				if (totalView != null) {
					totalView.setText(total);
				}
				progressBar.setIndeterminate(false);
				// Checked before setMax so the cast to int cannot overflow; setMax and setProgress
				// divide by the same unit and stay on one scale.
				if (totalSize > Integer.MAX_VALUE)
					unit = 100;
				progressBar.setMax((int) (totalSize / unit));

				break;

			// The second pair drives the same bar and text views as the primary pair, so whichever
			// pair was posted last is what is shown.
			case 7:
				total = formatSizes ? FsPathUtils.formatSize(secondTotal)
						: String.valueOf(secondTotal);
				if (footPercentView != null) {
					footPercentView.setVisibility(View.VISIBLE);
				}
				if (totalView != null) {
					totalView.setText(total);
				}
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setIndeterminate(false);
				if (secondTotal > Integer.MAX_VALUE)
					unit = 100;
				progressBar.setMax((int) (secondTotal / unit));
				break;

			case 3:
				if (footSpeedView != null) {
					footSpeedView.setVisibility(View.VISIBLE);
				}
				if (speedView != null) {
					String speedText = (formatSizes ? FsPathUtils.formatSize(speedBytes)
							: String.valueOf(speedBytes)) + "/s";
					speedView.setText(speedText);
				}
				break;

			case 5:
				// Once the message is fixed, by the constructor or by case 9, later messages are
				// dropped.
				if (!messageFixed) {
					messageView.setText(message);
				}
				break;

			// Returns the bar to spinning and blanks every text view that exists in the layout.
			case 10:
				progressBar.setIndeterminate(true);
				setTextIfPresent(totalView, null);
				setTextIfPresent(completedView, null);
				setTextIfPresent(percentView, null);
				setTextIfPresent(messageView, null);
				setTextIfPresent(speedView, null);
				break;

			case 4:
				// Divided by the unit chosen in case 1 or 7, matching the bar's max.
				progressBar.setProgress((int) (doneSize / unit));
				if (completedView != null) {
					completedView.setText(formatSizes ? FsPathUtils
							.formatSize(doneSize) : String.valueOf(doneSize));
				}
				// computePercent returns two decimals and the cast truncates them, e.g. done 250
				// of 1000 gives 25.0 and shows "25%".
				percentView.setText(String.valueOf((int) computePercent(
						doneSize, totalSize)) + "%");
				break;

			case 8:
				progressBar.setProgress((int) (secondDone / unit));
				if (completedView != null) {
					completedView.setText(formatSizes ? FsPathUtils
							.formatSize(secondDone) : String.valueOf(secondDone));
				}
				String percentText = String.valueOf((int) computePercent(secondDone,
						secondTotal))
						+ "%";
				percentView.setText(percentText);
				break;

			case 6:
				progressBar.setIndeterminate(true);
				break;

			// Unlike case 5, this shows the message and locks it against later changes.
			case 9:
				messageFixed = true;
				messageView.setText(message);
				break;
			}
		}

		private void setTextIfPresent(TextView view, String text) {
			if (view != null) {
				view.setText(text);
			}
		}
	};

	/**
	 * A non-null message is fixed for the view's life and may wrap onto several lines.
	 */
	public ProgressView(Context context, ViewGroup parent, String message) {
		super(context, parent, parent == null);

		messageView = (TextView) findView(R.id.message);
		progressBar = (ProgressBar) findView(R.id.progress_bar);
		percentView = (TextView) findView(R.id.precent);
		completedView = (TextView) findView(R.id.completed);
		totalView = (TextView) findView(R.id.total);
		speedView = (TextView) findView(R.id.speed);
		footPercentView = findView(R.id.foot_percent);
		footSpeedView = findView(R.id.foot_speed);

		if (message != null) {
			messageFixed = true;
			messageView.setText(message);
			messageView.setSingleLine(false);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.progress;
	}

	public void showIndeterminate() {
		handler.sendEmptyMessage(6);
	}

	public void setMessage(String message) {
		this.message = message;
		handler.sendEmptyMessage(5);
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
		handler.sendEmptyMessage(1);
	}

	public void setDoneSize(long doneSize) {
		this.doneSize = doneSize;
		handler.sendEmptyMessage(4);
	}

	public void setSecondTotal(long secondTotal) {
		this.secondTotal = secondTotal;
		handler.sendEmptyMessage(7);
	}

	public void setSecondDone(long secondDone) {
		this.secondDone = secondDone;
		handler.sendEmptyMessage(8);
	}

	public void setSpeed(int speedBytes) {
		this.speedBytes = speedBytes;
		handler.sendEmptyMessage(3);
	}

	/**
	 * Returns null when the name is empty; otherwise the display form of the name.
	 */
	protected String formatMessage(ProgressListener.ProgressInfo progress) {
		String message = null;
		if (!DeviceChecks.isEmpty(progress.name)) {
			message = PathUtils.getDisplayPath(progress.name);
		}
		return message;
	}

	/**
	 * A total of zero returns 1.0, shown as "1%". Otherwise, e.g. done 1 of 3 gives 33.333,
	 * rounded to 33.33.
	 */
	private double computePercent(long done, long total) {
		if (total == 0)
			return 1.0d;
		BigDecimal percent = new BigDecimal((float) done / total * 100);
		// Rounded half up at two decimal places.
		return percent.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	public final ProgressListener progressListener = new ProgressListener() {

		@Override
		public void onProgress(DownloadTask task, ProgressListener.ProgressInfo progress) {
			// States 4 and 1 only set a status message; state 3 also updates the task totals.
			if (progress.state == 4) {
				setMessage(context.getString(R.string.progress_connecting));
			} else if (progress.state == 1) {
				setMessage(context.getString(R.string.cal_file_count_and_size));
			} else if (progress.state == 3) {
				setMessage("Deleting the source ...");
				if (progress.taskTotal > 0)
					setTotalSize(progress.taskTotal);
				if (progress.taskDone >= 0)
					setDoneSize(progress.taskDone);
			} else {
				// In task mode, whole-task totals win; per-file totals are used only when no task
				// total is known, and with neither the bar spins.
				if (progress.taskMode) {
					if (progress.taskTotal > 0) { // 显示整个任务进度
						setTotalSize(progress.taskTotal);
						if (progress.taskDone >= 0) {
							setDoneSize(progress.taskDone);
						}
					} else if (progress.fileTotal > 0) { // 显示当前文件进度
						if (progress.fileTotal > 0) {
							setSecondTotal(progress.fileTotal);
						}
						// A fileDone of zero is not posted, whereas taskDone and done accept zero.
						if (progress.fileDone > 0) {
							setSecondDone(progress.fileDone);
						}
					} else {
						// 显示旋转进度条
						showIndeterminate();
					}
				} else {
					if (progress.total > 0) {
						setTotalSize(progress.total);
						if (progress.done >= 0)
							setDoneSize(progress.done);
					} else {
						// 显示旋转进度条
						showIndeterminate();
					}
				}
				// Speed and name-based messages are updated only on this branch, never for states
				// 4, 1 or 3.
				if (progress.speed > 0) { // 显示速度
					setSpeed(progress.speed);
				}
				// Skipped when the message is fixed or the name is empty, so status text is not
				// replaced with null.
				if (!messageFixed
						&& !DeviceChecks.isEmpty(progress.name)) {
					setMessage(formatMessage(progress));
				}
			}
		}
	};
}
