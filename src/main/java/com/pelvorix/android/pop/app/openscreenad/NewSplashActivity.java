/*
 * Runs a startup splash screen that first waits for runtime permissions and privacy consent, then
 * either routes a first-run user to the guide page or shows a splash ad with a countdown before
 * opening the file explorer. Permission results arrive through the PermissionActivity callbacks
 * and through onResume, and both paths funnel into checkPrivacyAndProceed, guarded by
 * permissionHandled so it runs only once. The ad flow is driven by messages on a main-thread
 * Handler: ad callbacks schedule MSG_COUNTDOWN ticks, and pause, resume and destroy stop or
 * restart those ticks.
 */
package com.pelvorix.android.pop.app.openscreenad;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.ImageLoader;
import app.common.PrivacyDialogBuilder;

import com.pelvorix.android.pop.AppSettings2;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.GuidePageActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.util.ChannelUtils;
import com.pelvorix.android.util.DeviceChecks;
import com.permission.runtime.PermissionActivity;
import com.permission.runtime.PermissionChecker;

import org.json.JSONException;
import org.json.JSONObject;

public class NewSplashActivity extends PermissionActivity {

    /**
     * Seconds left in the ad countdown; it is decremented on each tick and is also forced to 0
     * when the ad fails.
     */
    private int countdown = 5;
    private ImageView adImageView;
    private TextView skipButton;
    private TextView adFlagView;
    /**
     * Set once an ad has loaded or failed, so onResume knows a countdown may be restarted.
     */
    private boolean adReady = false;
    private SplashAdController adController;
    private boolean permissionHandled = false;
    /**
     * Captured in onCreate before any grant, so startup statistics are reported only when
     * permissions were missing at launch.
     */
    private boolean permissionMissing = false;

    private final int MSG_COUNTDOWN = 0x0001;
    private final int MSG_LAUNCH = 0x0002;
    private String launchSource;
    /**
     * A tick at 5, 4, 3, 2 and 1 each reschedules after one second, and the tick at 0 opens the
     * explorer, so the ad shows for about five seconds. The skip button appears on the tick where
     * countdown is 3, about two seconds in.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_COUNTDOWN:
                    if (countdown > 0) {
                        if (countdown == 3) {
                            skipButton.setVisibility(View.VISIBLE);
                        }
                        sendDelayedMessage(MSG_COUNTDOWN, 1000L);
                        --countdown;
                    } else {
                        launchExplorer();
                    }
                    break;
                case MSG_LAUNCH:
                    launchNextScreen();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        permissionHandled = false;
        setContentView(com.file.es.explorer.cleaner.manager.R.layout.activity_new_splash);
        super.onCreate(savedInstanceState);
        // A value of "key_permission" means the caller only wants the permission step, so no ad
        // flow runs.
        launchSource = getIntent().getStringExtra("key_from");
        permissionMissing = !PermissionChecker.hasPermissions(this);
    }

    @Override
    protected void onPermissionsGranted() {
        permissionHandled = true;
        super.onPermissionsGranted();
        FexApplication.getInstance().initAfterPermissions();
        if (permissionMissing) {
            reportStartupStatistics();
        }
        checkPrivacyAndProceed();
    }

    private void checkPrivacyAndProceed() {
        // In permission-only mode the caller gets RESULT_OK and the splash closes without checking
        // privacy.
        if ("key_permission".equals(launchSource)) {
            setResult(RESULT_OK);
            finish();
        } else if (PrivacyDialogBuilder.isAgreed(this)) {
            startAdFlow();
        } else {
            // If the user declines in the dialog, the activity finishes without reaching any next
            // screen.
            PrivacyDialogBuilder.with(this)
                    .setCancelable(true)
                    .setContentUrl("file:///android_asset/es_privacy_content.html")
                    .setStyle(com.file.es.explorer.cleaner.manager.R.style.Widget_AppCompat_ButtonBar_AlertDialog)
                    .setCallback(new PrivacyDialogBuilder.PrivacyCallback() {
                        @Override
                        public void onResult(boolean isAccepted) {
                            if (isAccepted) {
                                startAdFlow();
                            } else {
                                finish();
                            }
                        }
                    });
        }
    }

    private void reportStartupStatistics() {
        // Chooses between two event pairs depending on firstPermissionRequest, which this class
        // does not declare.
        if (firstPermissionRequest) {
            StatisticsManager.getInstance().onEvent("pfsrk", "pfsrs");
        } else {
            StatisticsManager.getInstance().onEvent("pdrk", "pdnrs");
        }
    }

    /**
     * Views are looked up here, not in onCreate, so they are bound only once permissions and
     * privacy are settled.
     */
    private void startAdFlow() {
        bindViews();
        setupAdDisplay();
    }

    private void bindViews() {
        adImageView = findViewById(com.file.es.explorer.cleaner.manager.R.id.ad_show_img);
        skipButton = findViewById(com.file.es.explorer.cleaner.manager.R.id.splash_skip_btn);
        adFlagView = findViewById(com.file.es.explorer.cleaner.manager.R.id.ad_flag_tv);
        adFlagView.setVisibility(View.GONE);
    }

    private void setupAdDisplay() {
        // isFirstRun is true while the stored launch count is 0 or below. Such users skip the ad
        // and reach launchNextScreen after one second.
        if (isFirstRun() && !DeviceChecks.isSpecialDevice()) {
            sendDelayedMessage(MSG_LAUNCH, 1000L);
        } else {
            skipButton.setText(getString(com.file.es.explorer.cleaner.manager.R.string.open_screen_ad_skip));
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsManager.getInstance().onEvent("noadSkip");
                    launchExplorer();
                }
            });
            adController = new SplashAdController() {
                @Override
                public void onAdFailed() {
                    // On failure, countdown is set to 0, so the single tick 400 ms later goes
                    // straight to launchExplorer.
                    adReady = true;
                    countdown = 0;
                    skipButton.setVisibility(View.GONE);
                    sendDelayedMessage(MSG_COUNTDOWN, 400L);
                }

                @Override
                public void onAdLoaded(final AdConfig.AdItem item) {
                    adImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The click handler captures the loaded item, so a click reports the
                            // action URL, channel and id of the ad actually displayed.
                            adController.onAdClick(NewSplashActivity.this, item.actionUrl, item.channel, item.id);
                        }
                    });
                    adFlagView.setVisibility(View.VISIBLE);
                    ImageLoader.displayImage(adImageView, item.sourceUrl, android.R.color.transparent);
                    adReady = true;
                    // Starts the countdown at once; adReady lets onResume restart it after a
                    // pause.
                    sendDelayedMessage(MSG_COUNTDOWN, 0L);
                }
            };
            adController.load();
        }
    }

    private void sendDelayedMessage(int msgCode, long time) {
        // After onDestroy sets handler to null, late ad callbacks become no-ops instead of
        // scheduling work on a dead activity.
        if (handler != null) {
            handler.sendEmptyMessageDelayed(msgCode, time);
        }
    }

    /**
     * Differs from launchExplorer only when no extra bundle is present: in that case this opens
     * the guide page rather than the explorer.
     */
    private void launchNextScreen() {
        Intent intent = null;
        Bundle extraData = getIntent().getBundleExtra("key_extra_bundle");
        if (extraData != null) {
            intent = new Intent(this, FileExplorerActivity.class);
            // A forwarded extra bundle goes to the explorer with NEW_TASK and CLEAR_TOP, and all
            // its extras are copied onto the intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtras(extraData);
        } else {
            intent = new Intent(this, GuidePageActivity.class);
            intent.putExtra("splash", "show_app");
        }
        startActivity(intent);
        finish();
    }

    private void launchExplorer() {
        Intent intent = null;
        Bundle extraData = getIntent().getBundleExtra("key_extra_bundle");
        if (extraData != null) {
            intent = new Intent(this, FileExplorerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtras(extraData);
        } else {
            intent = new Intent(this, FileExplorerActivity.class);
            intent.putExtra("splash", "show_app");
        }
        startActivity(intent);
        finish();
    }

    @Override
    public boolean isPrivacyAccepted() {
        // Channels flagged by ChannelUtils count as accepted no matter what is stored in settings.
        if (ChannelUtils.isPrivacyExempt()) {
            return true;
        }
        return AppSettings2.getInstance().isPrivacyAgreed();
    }

    @Override
    public void onPrivacyResult(boolean isAccepted) {
        super.onPrivacyResult(isAccepted);
        if (isAccepted) {
            // Acceptance clears the pending flag that onSettingsResult sets when the user accepts
            // from the settings path.
            AppSettings2.getInstance().setPermissionPending(false);
            StatisticsManager.getInstance().onEvent("pfsrk", "pssrs");
        } else {
            StatisticsManager.getInstance().onEvent("pdrk", "pdns");
        }
    }

    @Override
    public void onPermissionResult(boolean accepted, boolean needSettings) {
        super.onPermissionResult(accepted, needSettings);
        JSONObject eventValue = new JSONObject();
        try {
            eventValue.put("eventValue", accepted ? "pfsgc" : "pdngc");
            // isAppSetting is stored as 1 or 0 to record whether the result came with
            // needSettings.
            eventValue.put("isAppSetting", needSettings ? 1 : 0);
            StatisticsManager.getInstance().onEvent(accepted ? "pfsrk" : "pdrk", eventValue);
        } catch (JSONException e) {

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            // Only countdown ticks are removed here. onResume re-sends a tick with the remaining
            // countdown, so the ad timer pauses instead of restarting.
            handler.removeMessages(MSG_COUNTDOWN);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The countdown resumes only after an ad result, and never in permission-only mode.
        if (adReady && !"key_permission".equals(launchSource)) {
            sendDelayedMessage(MSG_COUNTDOWN, 0L);
        }
        // This covers permissions that are already held when the screen resumes without
        // onPermissionsGranted having run, for example on return from system settings. The flag
        // keeps the privacy step from running twice.
        if (!permissionHandled && PermissionChecker.hasPermissions(this)) {
            permissionHandled = true;
            checkPrivacyAndProceed();
        }
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.removeMessages(MSG_COUNTDOWN);
            // Nulling the handler makes every later sendDelayedMessage call do nothing.
            handler = null;
        }
        if (adController != null) {
            adController.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        try {
            // Passing 0 and 0 turns off the exit transition, so the next screen replaces the
            // splash without an animation.
            overridePendingTransition(0, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSettingsResult(boolean accepted, boolean needRequest) {
        if (accepted) {
            // The pending flag is set before the superclass handles the settings result.
            AppSettings2.getInstance().setPermissionPending(true);
        }
        super.onSettingsResult(accepted, needRequest);
    }

    public static boolean isFirstRun() {
        long runCount = AppSettings2.getInstance().getLaunchCount();
        return runCount <= 0;
    }

}
