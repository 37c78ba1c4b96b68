/*
 * Opens a separate disk analyzer app if it is installed, and otherwise shows a dialog offering to
 * download it. openDiskAnalyzer checks installation through PackageUtils and picks one of two
 * paths. launchApp gets the package's launch intent and starts it. showDownloadDialog builds a
 * store page address with tracking parameters and shows the inner DiskAnalyzerDialog, whose
 * download button hands that address to CardLauncher.openUrl.
 */
package com.pelvorix.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.pelvorix.android.biz.cards.cardfactory.CardLauncher;
import com.pelvorix.android.pop.esclasses.ThemedInflater;
import com.pelvorix.android.pop.utils.PackageUtils;
import com.file.es.explorer.cleaner.manager.R;

public class DiskAnalyzerPromoter
{
	public void openDiskAnalyzer(Context context)
	{
		String packageName = "com.storage.space.es.diskanalyzer";
		// The same package name feeds both the install check and the launch, so the two always
		// refer to the same app.
		if (PackageUtils.isAppInstalled(packageName))
			launchApp(context, packageName);
		else
			showDownloadDialog(context);
	}

	private void showDownloadDialog(Context context)
	{
		String url = "https://play.google.com/store/apps/details?id=com.storage.space.es.diskanalyzer" + "&utm_source=appvendor" + "&utm_medium=fileexplorer&utm_campaign=esfileplorer";
		DiskAnalyzerDialog dialog = new DiskAnalyzerDialog(context, url);
		dialog.show();
	}

	private void launchApp(Context context, String packageName)
	{
		final PackageManager packageManager = context.getPackageManager();
		// getLaunchIntentForPackage returns null when the package has no launchable activity. In
		// that case nothing starts and no download dialog is shown either.
		final Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
		if (launchIntent != null)
		{
			// NEW_TASK is required because the context is typed as a plain Context, which may not
			// be an Activity. CLEAR_TOP with SINGLE_TOP brings an already running instance forward
			// instead of stacking a new copy.
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(launchIntent);
		}
	}

	/**
	 * This is a non-static inner class, so each instance keeps a reference to its enclosing
	 * promoter.
	 */
	class DiskAnalyzerDialog extends Dialog
	{

		private Context context;
		private String url;

		public DiskAnalyzerDialog(Context context, String url)
		{
			super(context, R.style.common_alert_dialog);
			this.context = context;
			this.url = url;
			// Views are built in the constructor, so the dialog is complete once constructed and
			// show() only displays it.
			setupWindow();
		}

		private void setupWindow()
		{
			setupViews();
			// Touching outside the window does not close it, but the back key still does because
			// the dialog stays cancelable.
			setCanceledOnTouchOutside(false);
			setCancelable(true);
		}

		private void setupViews()
		{
			View viewContent = ThemedInflater.from(context).inflate(R.layout.dialog_disk_analyzer, null);
			// Wrap-content sizing keeps the window no larger than the inflated layout.
			super.setContentView(viewContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			ImageView imageViewClose = (ImageView) viewContent.findViewById(R.id.disk_analyzer_dialog_img_close);
			Button buttonDownload = (Button) viewContent.findViewById(R.id.download_disk_analyzer_btn);
			imageViewClose.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					dismiss();
				}
			});
			buttonDownload.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Opens the store page first and then closes the dialog.
					CardLauncher.openUrl(context, url);
					dismiss();
				}
			});
		}
	}
}
