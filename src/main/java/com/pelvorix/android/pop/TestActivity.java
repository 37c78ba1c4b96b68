/*
 * Screen of buttons that each trigger one app feature on demand: notifications, premium and update
 * dialogs, permission requests with tips, toasts, and scheduling or cancelling two media content
 * jobs. onCreate wires the click listeners, and on API 26 and up it also calls setupMediaJobs.
 * That method registers a ContentObserver, which onDestroy unregisters, and refreshJobButtons
 * keeps each schedule/cancel pair mutually exclusive after every change. Several public methods
 * that take a View set flags in AppSettings2 or in static fields, finish this screen and reload
 * FileExplorerActivity. The static premiumToggle and premiumGranted outlive any single instance of
 * this activity.
 */
package com.pelvorix.android.pop;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.android.pop.app.analysis.daily.DailyReportManager;
import com.pelvorix.android.pop.app.messagebox.MessageBoxActivity;
import com.pelvorix.android.pop.app.openscreenad.PremiumSplashActivity;
import com.pelvorix.android.pop.app.premium.PremiumSplashInfoData;
import com.pelvorix.android.pop.app.premium.newui.NewPremiumActivity;
import com.pelvorix.android.pop.esclasses.BaseActivity;
import com.pelvorix.android.pop.esclasses.RemainderHelper;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.pop.view.UpdateMessageProvider;
import com.pelvorix.android.scanner.job.ESMediaContentJob;
import com.pelvorix.android.scanner.job.ESMediaStoreContentJob;
import com.pelvorix.android.statistics.TraceRoute;
import com.pelvorix.android.ui.dialog.ButtonDialog;
import com.pelvorix.android.ui.dialog.UpdateDialog;
import com.pelvorix.android.ui.dialog.WhatsNewDialog;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.fs.FileEntry;
import com.file.es.explorer.cleaner.manager.R;
import com.permission.runtime.PermissionCallback;
import com.permission.runtime.PermissionManager;

import app.common.AutoBackupManager;
import app.common.DlnaNotifier;
import app.common.IapNotifier;
import app.common.NetworkSiteManager;
import app.common.PremiumHelper;
import app.common.ResidentToolNotifier;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends BaseActivity {
    /**
     * Flipped on every changePremiumState call; being static, the value is shared across the
     * process and survives this activity being finished.
     */
    public static boolean premiumToggle = false;
    /**
     * Set true on the first changePremiumState call and never reset anywhere in this class.
     */
    public static boolean premiumGranted = false;
    /**
     * The four job buttons and changesTextView are assigned only in setupMediaJobs, so they stay
     * null below API 26; refreshJobButtons is only reached from that method and its listeners.
     */
    private View scheduleMediaJobButton;
    private View cancelMediaJobButton;
    private View schedulePhotosJobButton;
    private View cancelPhotosJobButton;
    private TextView changesTextView;
    /**
     * Created in setupMediaJobs and null when that never ran, which is why onDestroy checks it
     * before unregistering.
     */
    private ContentObserver contentObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or every lookup would return
        // null.
        setContentView(R.layout.activity_test);
        findViewById(R.id.test_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the IAP notification with the first title/content string pair; the
                // test_regain button below uses the second pair.
                IapNotifier.showNotification(FexApplication.getInstance(), R.string.iap_notification_title, R.string.iap_notification_content);
            }
        });


        findViewById(R.id.test_regain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IapNotifier.showNotification(FexApplication.getInstance(), R.string.iap_notification_title2, R.string.iap_notification_content2);
            }
        });

        findViewById(R.id.test_dlna_notify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DlnaNotifier.getInstance().showNotification();
            }
        });

        findViewById(R.id.test_resident_tool_notify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResidentToolNotifier.getInstance().showNotification();
            }
        });

        findViewById(R.id.test_pay_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPayDialog();
            }
        });

        findViewById(R.id.test_daily_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this activity as the context the daily report is shown from.
                DailyReportManager.getInstance().showReport(TestActivity.this);
            }
        });

        ((TextView)findViewById(R.id.test_remove_ad)).setText(getResources().getString(R.string.iap_remove_ads));
        findViewById(R.id.test_restart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Despite the test_restart id, this button opens the premium unlock dialog.
                PremiumHelper.showUnlockDialog();
            }
        });

        findViewById(R.id.test_version_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a fixed UpdateInfo with one download URL, version "1000" and market "GP",
                // then shows it; the two int constructor arguments are interpreted by
                // UpdateDialog.
                List<String> list = new ArrayList<>();
                list.add("https://www.baidu.com");
                UpdateDialog.UpdateInfo info = new UpdateDialog.UpdateInfo();
                info.version = "1000";
                info.market = "GP";
                info.urls = list;
                new UpdateDialog(TestActivity.this, 2, info, 1).show();
            }
        });


        findViewById(R.id.test_msg_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageBoxActivity.start(TestActivity.this);
            }
        });

        findViewById(R.id.test_auth_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens ServerAuthCodeActivity with an explicit intent and no extras.
                Intent intent = new Intent(TestActivity.this, ServerAuthCodeActivity.class);
                startActivity(intent);
            }
        });


        findViewById(R.id.test_remote_site).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (FileEntry fileEntry : NetworkSiteManager.listEntries(TestActivity.this, "net://")) {
                }
            }
        });

        findViewById(R.id.test_update_msg_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUpdateMessage();
            }
        });

        findViewById(R.id.test_get_accounts_permission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests GET_ACCOUNTS together with a tip string resource; grant and denial are
                // both ignored by this screen.
                PermissionManager.PermissionBuilder.with(TestActivity.this)
                        .requestWithTip(Manifest.permission.GET_ACCOUNTS, R.string.tip_get_accounts_permission)
                        .start(new PermissionCallback() {
                            @Override
                            public void onGranted() {

                            }

                            @Override
                            public void onDenied() {

                            }
                        });
            }
        });

        findViewById(R.id.test_draw_overlays_permission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as above for SYSTEM_ALERT_WINDOW, paired with the swipe-permission tip
                // string.
                PermissionManager.PermissionBuilder.with(TestActivity.this)
                        .requestWithTip(Manifest.permission.SYSTEM_ALERT_WINDOW, R.string.tip_main_page_auto_close_swipe_permission)
                        .start(new PermissionCallback() {
                            @Override
                            public void onGranted() {
                            }

                            @Override
                            public void onDenied() {
                            }
                        });
            }
        });

        findViewById(R.id.test_write_setting_permission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses permission() instead of requestWithTip, so no tip resource is supplied for
                // WRITE_SETTINGS.
                PermissionManager.PermissionBuilder.with(TestActivity.this)
                        .permission(Manifest.permission.WRITE_SETTINGS)
                        .start(new PermissionCallback() {
                            @Override
                            public void onGranted() {
                            }

                            @Override
                            public void onDenied() {
                            }
                        });
            }
        });

        findViewById(R.id.test_swipe_toast).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Long toast with the no-swipe-permission text, shown through ToastUtils rather
                // than Toast directly.
                ToastUtils.show(TestActivity.this, R.string.tip_main_page_swipe_no_permission, Toast.LENGTH_LONG);
            }
        });


        // Declared final so the listener can overwrite this same button's label with the current
        // reminder info on each tap.
        final Button btn = findViewById(R.id.test_remainder_bt);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn.setText(RemainderHelper.getReminderInfo());
            }
        });

        findViewById(R.id.test_wifi_warning).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a cancelable one-button alert whose positive button only dismisses it.
                ButtonDialog.AlertDialogBuilder builder = new ButtonDialog.AlertDialogBuilder(TestActivity.this)
                        .setTitle(R.string.message_hint)
                        .setMessage(R.string.sender_setting_mode_dialog_content)
                        .setPositiveButton(R.string.sender_setting_mode_dialog_btn, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setCancelable(true);
                builder.show();
            }
        });

        // The media content jobs are only set up on Android O (API 26) and later; below that this
        // code never looks up or shows their views.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setupMediaJobs();
        }

        ProgressBar progressBar = findViewById(R.id.progress);
        // Starts indeterminate; the test_prog button switches it to a determinate value of 20.
        progressBar.setIndeterminate(true);

        findViewById(R.id.test_prog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Indeterminate mode is turned off first, because setProgress has no visible
                // effect while the bar runs indeterminately.
                progressBar.setIndeterminate(false);
                progressBar.setProgress(20);
            }
        });
    }

    private void setupMediaJobs() {
        // new Handler() binds to the calling thread's Looper, here the main thread, so onChange
        // runs where it may update changesTextView.
        contentObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);

                // Appends each changed URI on its own line, so the text view builds up a log of
                // changes under ESMediaContentJob.OBSERVED_URI.
                changesTextView.append(uri.toString());
                changesTextView.append("\n");
            }
        };
        // Views are looked up after the observer is built but before it is registered at the end,
        // so changesTextView is set before any onChange can arrive.
        scheduleMediaJobButton = findViewById(R.id.schedule_media_job);
        cancelMediaJobButton = findViewById(R.id.cancel_media_job);
        schedulePhotosJobButton = findViewById(R.id.schedule_photos_job);
        cancelPhotosJobButton = findViewById(R.id.cancel_photos_job);
        changesTextView = findViewById(R.id.changes_text);

        // Made visible only on this API 26+ path.
        scheduleMediaJobButton.setVisibility(View.VISIBLE);
        cancelMediaJobButton.setVisibility(View.VISIBLE);
        schedulePhotosJobButton.setVisibility(View.VISIBLE);
        cancelPhotosJobButton.setVisibility(View.VISIBLE);
        changesTextView.setVisibility(View.VISIBLE);

        scheduleMediaJobButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After each schedule or cancel, refreshJobButtons re-queries the job state so
                // only one button of the pair is enabled.
                ESMediaContentJob.schedule(TestActivity.this);
                refreshJobButtons();
            }
        });
        cancelMediaJobButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ESMediaContentJob.cancel(TestActivity.this);
                refreshJobButtons();
            }
        });
        schedulePhotosJobButton.setOnClickListener(new View.OnClickListener() {
            // @TargetApi(M) covers checkSelfPermission and requestPermissions, which need API 23;
            // this listener is only installed from setupMediaJobs, which runs on API 26 and up.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onClick(View v) {
                // Without READ_EXTERNAL_STORAGE the tap only requests it, with request code 1, and
                // returns; this listener does not retry, so scheduling needs another tap after the
                // grant.
                if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,}, 1);
                    return;
                }

                ESMediaStoreContentJob.schedule(TestActivity.this, true);
                refreshJobButtons();
            }
        });
        cancelPhotosJobButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ESMediaStoreContentJob.cancel(TestActivity.this);
                refreshJobButtons();
            }
        });
        // Observes OBSERVED_URI and all its descendants, because notifyForDescendants is true; the
        // matching unregister happens in onDestroy.
        TestActivity.this.getContentResolver().registerContentObserver(ESMediaContentJob.OBSERVED_URI, true, contentObserver);
        // Sets the initial enabled state from jobs that are already scheduled, e.g. a media job
        // scheduled on an earlier visit leaves only its cancel button enabled.
        refreshJobButtons();
    }

    private void refreshJobButtons() {
        // Each pair is derived on its own from isScheduled: when scheduled, schedule is disabled
        // and cancel enabled, otherwise the reverse.
        if (ESMediaContentJob.isScheduled(this)) {
            // Only action now should be to cancel job.
            scheduleMediaJobButton.setEnabled(false);
            cancelMediaJobButton.setEnabled(true);
        } else {
            // Only action now should be to schedule job.
            scheduleMediaJobButton.setEnabled(true);
            cancelMediaJobButton.setEnabled(false);
        }
        if (ESMediaStoreContentJob.isScheduled(this)) {
            // Only action now should be to cancel job.
            schedulePhotosJobButton.setEnabled(false);
            cancelPhotosJobButton.setEnabled(true);
        } else {
            // Only action now should be to schedule job.
            schedulePhotosJobButton.setEnabled(true);
            cancelPhotosJobButton.setEnabled(false);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    public void showUpdateMessage() {
        // WhatsNewDialog.showIfNeeded decides whether the message from UpdateMessageProvider is
        // shown at all.
        String updateMessage = UpdateMessageProvider.getMessage();
        new WhatsNewDialog(this).showIfNeeded(this,updateMessage);
    }
    private void showPayDialog(){
        // Starts the premium flow with 0 and a TraceRoute created with the tag "Test".
        PremiumHelper.startPremium(this, 0, TraceRoute.create("Test"));
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // contentObserver is non-null only when setupMediaJobs ran, that is, on API 26 and up.
        if (contentObserver != null) {
            getContentResolver().unregisterContentObserver(contentObserver);
        }
    }

    /**
     * Sets both horizontal-guide flags, closes this screen and reloads the file explorer; this
     * relies on FileExplorerActivity.getInstance() returning an instance.
     */
    public void showHoriGuide(View view) {
        AppSettings2.getInstance().setShowHoriGuide(true);
        AppSettings2.getInstance().setShowHoriGuideTip(true);
        finish();
        FileExplorerActivity.getInstance().reload();
    }


    public void showCantDownloadBlobToast(View view) {
        ToastUtils.show(this, R.string.cant_download_web_blob_video, Toast.LENGTH_SHORT);
    }

    public void showAddToListText(View view) {
        // Shows both add-to-list result strings in one plain AlertDialog, each on its own line
        // after a fixed label.
        new AlertDialog.Builder(this).setMessage("成功：" + getString(R.string.add_song_to_list_success) + "\n" + "失败：" + getString(R.string.add_song_to_list_failed)).show();
    }

    public void showPremiumSplashPage(View view) {
        // Builds a PremiumSplashInfoData with two SKUs, both with period "m" and fixed prices, and
        // passes it as the "info" extra, so the type must be storable in an Intent (Parcelable or
        // Serializable).
        PremiumSplashInfoData premiumSplashInfoData = new PremiumSplashInfoData();
        PremiumSplashInfoData.PremiumSplashSku primarySku = new PremiumSplashInfoData.PremiumSplashSku();
        primarySku.pSkuId = "es_premiun_global1m_1211";
        primarySku.pUnitPrice = "$5.99";
        primarySku.pPeriod = "m";
        premiumSplashInfoData.firstSku = primarySku;

        PremiumSplashInfoData.PremiumSplashSku secondarySku = new PremiumSplashInfoData.PremiumSplashSku();
        secondarySku.pSkuId = "es_premiun_global1m_1212";
        secondarySku.pUnitPrice = "$2.99";
        secondarySku.pPeriod = "m";
        premiumSplashInfoData.secondSku = secondarySku;

        Intent intent = new Intent(this, PremiumSplashActivity.class);
        intent.putExtra("info", premiumSplashInfoData);
        startActivity(intent);
    }

    public void premiumChangeDialog(View view) {
    }

    /**
     * premiumGranted becomes true on the first call and stays true; premiumToggle flips every
     * time, so starting from false it reads true, false, true after three calls, and the explorer
     * is then reloaded.
     */
    public void changePremiumState(View view) {
        if (!premiumGranted){
            premiumGranted = true;
        }
        premiumToggle = !premiumToggle;
        finish();
        FileExplorerActivity.getInstance().reload();
    }

    public void recallDialog(View view) {
        // Launches NewPremiumActivity with no extras.
        startActivity(new Intent(this, NewPremiumActivity.class));
    }

    public void autoBackUp(View view) {
        // Triggers a backup right away, passing 4 and true, whose meaning AutoBackupManager
        // defines.
        AutoBackupManager.getInstance().triggerBackup(4, true);
    }

    public void showLocalPageAutoBackupGuide(View view) {
        // Works like showHoriGuide, but sets only the local-page auto-backup guide flag before
        // finishing and reloading.
        AppSettings2.getInstance().setShowLocalAutoBackupGuide(true);
        finish();
        FileExplorerActivity.getInstance().reload();
    }
}
