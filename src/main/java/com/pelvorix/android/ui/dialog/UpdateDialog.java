/*
 * Checks a remote endpoint for a newer app version, shows the outcome, and either opens the app
 * market or downloads and installs the package directly. Numbered modes drive the view: mode 1
 * shows a checking state and starts checkVersion, mode 2 shows the result, mode 3 shows
 * downloading, and mode 4 offers install or reports a failed download. checkVersion runs an
 * HttpTask whose callbacks send message 6 on error or 7 with parsed info to messageHandler, which
 * sets mode and result and calls updateView. The confirm listener then calls openUpdate. The
 * static pendingTaskId is shared across instances so a second request reattaches to a download
 * already running instead of starting another.
 */
package com.pelvorix.android.ui.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.file.es.explorer.cleaner.manager.R;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.DownloaderActivity;
import com.pelvorix.android.pop.app.IntentResolver;
import com.pelvorix.android.pop.app.ShowDialogActivity;
import com.pelvorix.android.pop.app.messagebox.MessageBox;
import com.pelvorix.android.pop.esclasses.ThemedInflater;
import com.pelvorix.android.pop.view.AppVersion;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.notification.TaskNotification;
import com.pelvorix.android.ui.notification.UpgradeNotifier;
import com.pelvorix.android.util.HttpTask;

import app.common.DownloadTask;
import app.common.FileDownloadTask;
import app.common.TaskListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;

public class UpdateDialog {
   /**
    * Id of the most recent direct download once it reached RUNNING, and -1 before any. It is
    * static so it outlives the dialog that started the download.
    */
   private static long pendingTaskId = -1L;
   private static String cachedText = null;
   private Context context;
   private ButtonDialog dialog;
   View view;
   private LinearLayout upgradeLayout;
   private LinearLayout autoConfigLayout;
   private LinearLayout progressTextLayout;
   private ProgressBar checkingBar = null;
   private ProgressBar downloadBar = null;
   private TextView infoText;
   private ImageView autoCheckToggle = null;
   private TextView percentText;
   private TextView sizeText;
   /**
    * Current view mode, 1 to 4 as interpreted by updateView and the two click listeners.
    */
   private int mode = 1;
   /**
    * Result of the check while in mode 2: 0 means already latest, 1 means an update was found, 2
    * means a network error.
    */
   private int result = 0;
   /**
    * Compared with 9 in mode 4, where 9 means the download succeeded and install is offered.
    */
   private int downloadStatus = 0;
   private boolean autoCheckDisabled = false;
   private HttpTask downloadTask = null;
   private boolean destroyed = false;
   private String marketUrl = null;
   private List<String> downloadUrls = null;
   private String checkUrl = null;
   private Handler messageHandler = new Handler() {
      public void handleMessage(Message msg) {
         // Message 6 comes from the check's onError and shows the network-error result.
         if (msg.what == 6) {
            UpdateDialog.this.mode = 2;
            UpdateDialog.this.result = 2;
            UpdateDialog.this.updateView();
         } else {
            UpdateDialog.UpdateInfo info;
            // Message 7 carries the parsed UpdateInfo from onFinish. It is null when the response
            // was missing or could not be parsed, which is reported as already latest.
            if (msg.what == 7) {
               UpdateDialog.this.mode = 2;
               info = (UpdateDialog.UpdateInfo)msg.obj;
               if (info == null) {
                  UpdateDialog.this.mode = 2;
                  UpdateDialog.this.result = 0;
                  UpdateDialog.this.updateView();
                  return;
               }

               int currentVersion = AppVersion.getVersionCode();
               int latestVersion = 0;

               // A version that does not parse leaves latestVersion at 0, so it is not reported as
               // an update. For example, an installed code of 120 against "125" gives result 1,
               // while "abc" gives result 0.
               try {
                  latestVersion = Integer.parseInt(info.version);
               } catch (Exception e) {
               }

               if (currentVersion < latestVersion) {
                  UpdateDialog.this.result = 1;
               } else {
                  UpdateDialog.this.result = 0;
               }

               UpdateDialog.this.marketUrl = info.market;
               UpdateDialog.this.downloadUrls = info.urls;
               // The last-check time is saved only when usable info came back, so a failed or
               // empty check does not count as a check.
               AppSettings.getInstance().setLastUpdateCheckTime((new Date()).getTime());
               UpdateDialog.this.updateView();
            } else if (msg.what == 8) {
               // Message 8 reads the downloaded and total counts from the download task's tag and
               // extra and passes them to the upgrade notification.
               long downloaded = (Long)UpdateDialog.this.downloadTask.tag;
               long total = (Long)UpdateDialog.this.downloadTask.extra;
               UpgradeNotifier.getInstance(FexApplication.getInstance()).showProgress(downloaded, total);
            } else if (msg.what == 9) {
               UpgradeNotifier.getInstance(FexApplication.getInstance()).showFinished();
            } else if (msg.what == 10) {
               UpgradeNotifier.getInstance(FexApplication.getInstance()).showFailed();
            }
         }

      }
   };
   private DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialogInterface, int which) {
         // In mode 2, confirming acts only when an update was found. It moves to mode 3 and
         // dismisses only if openUpdate returns true, because the market path dismisses the dialog
         // itself. The click statistic is logged on every mode-2 confirm.
         if (UpdateDialog.this.mode == 2) {
            if (UpdateDialog.this.result == 1) {
               UpdateDialog.this.mode = 3;
               if (UpdateDialog.this.openUpdate()) {
                  UpdateDialog.this.dismissDialog();
               }
            }

            UpdateDialog.recordStatistic("update_dialog_click");
         } else if (UpdateDialog.this.mode == 4) {
            // In mode 4, confirming launches the installer for the downloaded file, but only when
            // downloadStatus is 9.
            if (UpdateDialog.this.downloadStatus == 9) {
               Intent intent = IntentResolver.getInstallIntent(UpdateDialog.this.context, UpdateDialog.this.downloadTask.getFilePath());
               UpdateDialog.this.context.startActivity(intent);
               UpdateDialog.this.dismissDialog();
            }
         } else {
            UpdateDialog.this.dismissDialog();
         }

      }
   };
   private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialogInterface, int which) {
         // A running download is cancelled only in mode 3. In every mode the dialog closes.
         if (UpdateDialog.this.mode == 3 && UpdateDialog.this.downloadTask != null) {
            UpdateDialog.this.downloadTask.cancel();
         }

         UpdateDialog.this.dismissDialog();
      }
   };

   public UpdateDialog(Context context, int mode, UpdateDialog.UpdateInfo info, int result) {
      this(context, mode, info, result, 0);
   }

   /**
    * A titleRes of 0 selects the default upgrade title. The URL list is copied into a fresh list,
    * so later changes to info.urls do not reach this dialog. info must carry a non-null urls list.
    */
   public UpdateDialog(Context context, int mode, UpdateDialog.UpdateInfo info, int result, int titleRes) {
      this.context = context;
      this.mode = mode;
      this.marketUrl = info.market;
      this.downloadUrls = new ArrayList();
      this.downloadUrls.addAll(info.urls);
      this.result = result;
      this.buildView(titleRes);
   }

   /**
    * Used to start a check from scratch. The URLs and market link arrive later through message 7.
    */
   public UpdateDialog(Context context, int mode, String checkUrl) {
      this.context = context;
      this.mode = mode;
      this.checkUrl = checkUrl;
      this.buildView(0);
   }

   private void buildView(int titleRes) {
      this.view = ThemedInflater.from(this.context).inflate(R.layout.update_dialog, null);
      this.upgradeLayout = (LinearLayout)this.view.findViewById(R.id.filemgr_upgrade_layout);
      this.checkingBar = (ProgressBar)this.view.findViewById(R.id.upgrade_checking);
      this.downloadBar = (ProgressBar)this.view.findViewById(R.id.upgrade_download_progress);
      this.autoConfigLayout = (LinearLayout)this.view.findViewById(R.id.upgrade_auto_cfg_layout);
      this.progressTextLayout = (LinearLayout)this.view.findViewById(R.id.upgrade_download_progresss_text_layout);
      this.infoText = (TextView)this.view.findViewById(R.id.upgrade_show_info);
      this.autoCheckToggle = (ImageView)this.view.findViewById(R.id.upgrade_disable_auto_check);
      this.sizeText = (TextView)this.view.findViewById(R.id.upgrade_download_size);
      this.percentText = (TextView)this.view.findViewById(R.id.upgrade_download_percent);
      this.downloadBar.setMax(1000);
      // The builder's default positive and negative buttons are replaced by updateView according
      // to the mode, which is why updateView runs last in this method.
      this.dialog = (new ButtonDialog.AlertDialogBuilder(this.context)).setTitle(titleRes == 0 ? R.string.recommend_button_upgrade : titleRes).setContentView(this.view).setPositiveButton(R.string.recommend_button_upgrade, this.confirmListener).setNegativeButton(R.string.confirm_cancel, this.cancelListener).create();
      this.autoCheckToggle.setOnClickListener(new View.OnClickListener() {
         public void onClick(View clicked) {
            // Flips the local auto-check flag and shows the checked or unchecked image to match.
            if (!UpdateDialog.this.destroyed) {
               UpdateDialog.this.autoCheckDisabled = !UpdateDialog.this.autoCheckDisabled;
               if (UpdateDialog.this.autoCheckDisabled) {
                  UpdateDialog.this.autoCheckToggle.setImageResource(R.drawable.popupbox_checkbox_checked);
               } else {
                  UpdateDialog.this.autoCheckToggle.setImageResource(R.drawable.popupbox_checkbox_unchecked);
               }

            }
         }
      });
      this.updateView();
   }

   public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
      this.dialog.setOnDismissListener(listener);
   }

   public void hideAutoConfig() {
      // Hides the auto-configuration row. It is a no-op if the view was never built.
      if (this.view != null) {
         this.view.findViewById(R.id.upgrade_auto_cfg_layout).setVisibility(View.GONE);
      }

   }

   public void show() {
      // Each show also logs the "update_dialog_show" statistic.
      this.dialog.show();
      this.recordShow();
   }

   public void recordShow() {
      recordStatistic("update_dialog_show");
   }

   public void dismissDialog() {
      this.dialog.dismiss();
   }

   private void updateView() {
      // Does nothing once destroyed is set. In mode 1 it also starts the network check, so every
      // call made in mode 1 issues a new request.
      if (!this.destroyed) {
         if (this.mode == 1) {
            this.infoText.setText(this.getText(R.string.upgrade_checking));
            this.checkingBar.setVisibility(View.VISIBLE);
            this.downloadBar.setVisibility(View.GONE);
            this.autoConfigLayout.setVisibility(View.GONE);
            this.progressTextLayout.setVisibility(View.GONE);
            // Mode 1 offers only a cancel button, so nothing can be confirmed before a result
            // arrives.
            this.dialog.setSingleButton(this.getText(R.string.confirm_cancel), this.cancelListener);
            checkVersion(this.messageHandler, this.checkUrl);
         } else if (this.mode == 2) {
            this.checkingBar.setVisibility(View.GONE);
            this.progressTextLayout.setVisibility(View.GONE);
            this.downloadBar.setVisibility(View.GONE);
            if (this.result == 0) {
               this.infoText.setText(this.getText(R.string.upgrade_is_latest));
            } else if (this.result == 1) {
               this.infoText.setText(this.getText(R.string.upgrade_found_update));
               // Only the found-update result rewires confirm and cancel and moves focus to
               // confirm. The latest and error results keep whatever buttons were already set.
               this.dialog.setConfirmButton(this.getText(R.string.recommend_button_upgrade), this.confirmListener);
               this.dialog.setCancelButton(this.getText(R.string.confirm_cancel), this.cancelListener);
               this.dialog.getConfirmButton().requestFocus();
            } else if (this.result == 2) {
               this.infoText.setText(this.getText(R.string.upgrade_net_error));
            }
         } else if (this.mode == 3) {
            // Mode 3 shows the progress bar and its text and leaves only cancel, which aborts the
            // download through cancelListener.
            this.infoText.setText(this.getText(R.string.progress_downloading));
            this.progressTextLayout.setVisibility(View.VISIBLE);
            this.downloadBar.setVisibility(View.VISIBLE);
            this.autoConfigLayout.setVisibility(View.GONE);
            this.dialog.setSingleButton(this.getText(R.string.confirm_cancel), this.cancelListener);
         } else if (this.mode == 4) {
            if (this.downloadStatus == 9) {
               this.infoText.setText(this.getText(R.string.upgrade_download_ok));
               this.dialog.setConfirmButton(this.getText(R.string.button_install), this.confirmListener);
               this.dialog.setCancelButton(this.getText(R.string.confirm_cancel), this.cancelListener);
               this.dialog.getConfirmButton().requestFocus();
            } else {
               this.infoText.setText(this.getText(R.string.recommend_button_download_fail));
            }
         }

      }
   }

   /**
    * Returns false after handing off to the market, having dismissed the dialog itself. Returns
    * true after starting or reattaching a direct download, so the caller dismisses. Returns false
    * on any other failure, leaving the dialog open.
    */
   private boolean openUpdate() {
      try {
         if (!FexApplication.getInstance().isMarketAvailable()) {
            // Throwing here sends an unavailable market down the same fallback as startActivity
            // failing to find a handler for the market URI.
            throw new ActivityNotFoundException();
         } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(this.marketUrl));
            // Inside FileExplorerActivity the intent goes through its launchIntent instead of a
            // plain startActivity.
            if (this.context instanceof FileExplorerActivity) {
               ((FileExplorerActivity)this.context).launchIntent(intent);
            } else {
               this.context.startActivity(intent);
            }

            this.dismissDialog();
            return false;
         }
      } catch (ActivityNotFoundException e) {
         // no market app: download the package directly
         String url = this.downloadUrls.get(0);
         // If the earlier download is still known to DownloadTask, its progress dialog is reopened
         // through ShowDialogActivity with the task id and title, instead of starting a duplicate
         // download.
         if (pendingTaskId != -1L && DownloadTask.findTask(pendingTaskId) != null) {
            Intent intent = new Intent();
            intent.setClassName(this.context.getPackageName(), ShowDialogActivity.class.getName());
            intent.putExtra("task_id", pendingTaskId);
            intent.putExtra("task_title", this.context.getString(R.string.action_download));
            this.context.startActivity(intent);
         } else {
            String downloadDir = AppSettings.getInstance().getDownloadDir();
            // The context must be an Activity for this cast to succeed.
            DownloaderActivity.startDownload((Activity)this.context, downloadDir, url, new TaskListener() {
               public void onTaskStatusChange(DownloadTask task, int oldStatus, int newStatus) {
                  // On FINISHED the installer is launched, the task's background notification is
                  // cancelled if there is one, and message 9 updates the upgrade notification.
                  // STOPPED sends message 10 instead.
                  if (newStatus == DownloadTask.STATUS_FINISHED) {
                     String path = ((FileDownloadTask)task).getFilePath();
                     Intent installIntent = IntentResolver.getInstallIntent(UpdateDialog.this.context, path);
                     installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                     UpdateDialog.this.context.startActivity(installIntent);
                     TaskNotification notification = BackgroundTaskDialog.notifications.get(task.getId());
                     if (notification != null) {
                        notification.cancel();
                     }
                     UpdateDialog.this.messageHandler.sendEmptyMessage(9);
                  } else if (newStatus == DownloadTask.STATUS_STOPPED) {
                     UpdateDialog.this.messageHandler.sendEmptyMessage(10);
                  } else if (newStatus == DownloadTask.STATUS_RUNNING) {
                     // Recorded only once the task is RUNNING, so a task that never started is not
                     // reattached later.
                     UpdateDialog.pendingTaskId = task.getId();
                  }

               }
            }, false, null, false, null, true);
         }

         return true;
      } catch (Exception e) {
         return false;
      }
   }

   private String getText(int resId) {
      return this.context.getString(resId);
   }

   /**
    * The handler travels in the task's tag. Because the task is its own callback target, each
    * callback receives it as source and can read the handler back. Message 6 is sent on error and
    * message 7 on finish, with null info when there is no response.
    */
   public static void checkVersion(Handler handler, String url) {
      HttpTask task = new HttpTask(url);
      task.requestType = 1;
      task.tag = handler;
      task.setCallbackTarget(task);
      task.setListener(new HttpTask.Listener() {
         public void onStart(Object source) {
         }

         public void onProgress(Object source, long done, long total) {
         }

         public void onError(Object source, Throwable error) {
            HttpTask request = (HttpTask)source;
            Handler target = (Handler)request.tag;
            target.sendMessage(target.obtainMessage(6, request.hasFailed()));
         }

         public void onFinish(Object source) {
            HttpTask request = (HttpTask)source;
            String response = request.getResponse();
            UpdateDialog.UpdateInfo info = null;
            if (response != null) {
               info = UpdateDialog.parseVersionInfo(response);
            }

            Handler target = (Handler)request.tag;
            target.sendMessage(target.obtainMessage(7, info));
         }
      });
      task.start();
   }

   public static void showUpdateMessage(Activity activity, MessageBox.Entry entry) {
   }

   /**
    * Expects a JSON object with "version", "market" and a "urls" array of objects, each holding a
    * "url". Entries without a url are skipped, so [{"url":"a"},{}] yields ["a"]. A missing urls
    * array leaves info.urls null and the size check throws, and a wrong type fails its cast. Both
    * exceptions, and any parse failure, are caught and give null, as does an empty list.
    */
   private static UpdateDialog.UpdateInfo parseVersionInfo(String json) {
      UpdateDialog.UpdateInfo info;
      try {
         info = new UpdateDialog.UpdateInfo();
         Map map = (Map)(new JSONParser()).parse(json);
         if (map == null) {
            return null;
         }

         info.version = (String)map.get("version");
         info.market = (String)map.get("market");
         JSONArray urls = (JSONArray)map.get("urls");
         if (urls instanceof JSONArray) {
            info.urls = new ArrayList();
            Iterator iterator = urls.iterator();

            while(iterator.hasNext()) {
               Map entry = (Map)iterator.next();
               String url = (String)entry.get("url");
               if (url != null) {
                  info.urls.add(url);
               }
            }
         }

         if (info.urls.size() != 0) {
            return info;
         }
      } catch (Exception e) {
         return null;
      }

      return null;
   }

   /**
    * Only the two known events are logged, mapped to the actions "click" and "show". Null or any
    * other name is ignored, and logging failures are only printed.
    */
   public static void recordStatistic(String event) {
      if (event == null) {
         return;
      }

      String action;
      if (event.equals("update_dialog_click")) {
         action = "click";
      } else {
         if (!event.equals("update_dialog_show")) {
            return;
         }

         action = "show";
      }

      try {
         StatisticsManager.getInstance().logEvent(event, action);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Version is kept as a string and parsed when compared. urls holds the direct download
    * locations in order.
    */
   public static class UpdateInfo {
      public String version;
      public String market;
      public List<String> urls;
   }
}
