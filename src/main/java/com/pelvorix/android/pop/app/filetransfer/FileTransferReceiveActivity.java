/*
 * Runs the receiving side of a file transfer: it picks a save folder, then serves files over the
 * current network or over a hotspot it creates, and puts the device's wifi and hotspot back on
 * exit. When the receive-path prompt is on, onCreate shows the folder dialog first, and closing it
 * calls setupReceive; otherwise setupReceive runs at once. setupReceive picks the mode from the
 * settings. In network mode it starts the server right away. In hotspot mode it saves the current
 * wifi and hotspot state, and starts the server from onStateChanged once the hotspot reports state
 * 13. releaseResources later uses that saved state, and setupReceive runs again if the settings
 * screen returns with a changed mode.
 */
package com.pelvorix.android.pop.app.filetransfer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.pelvorix.android.pop.AppConfig;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.StoragePaths;
import com.pelvorix.android.ui.dialog.ButtonDialog;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.WifiHotspotUtil;
import com.pelvorix.android.widget.FileChooserDialog;
import com.pelvorix.fs.FileEntry;
import com.pelvorix.fs.FileFilter;
import com.file.es.explorer.cleaner.manager.R;
import com.permission.runtime.PermissionCallback;
import com.permission.runtime.PermissionChecker;
import com.permission.runtime.PermissionManager;

import app.common.BaseActivity;
import app.common.HotspotManager;

/**
 * Gets hotspot state changes through HotspotListener; the HotspotManager built in setupReceive is
 * given this activity as its listener.
 */
public class FileTransferReceiveActivity extends BaseActivity
        implements HotspotManager.HotspotListener {

    /**
     * The mode used at the last setup. onActivityResult compares it with the stored setting to
     * decide whether to set up again.
     */
    private boolean transferViaLan = false;
    /**
     * This field and the next three are filled only in the hotspot branch of setupReceive, and
     * releaseResources reads them to restore the device.
     */
    private boolean hotspotWasOn;
    private WifiConfiguration savedApConfig;
    private boolean wifiWasEnabled;
    private WifiInfo wifiInfo;

    private String deviceName;
    private HotspotManager hotspotManager;

    AppSettings settings;
    RippleView rippleView;

    private TextView netAddressView;
    private TextView userNameView;
    private TextView wifiHintView;
    private WifiManager wifiManager;
    private View receiveContainer;

    private FileTransferServer transferServer;
    /**
     * Tinted once in onCreate and applied in onStart, because the action bar's up indicator is set
     * each time the activity starts.
     */
    private Drawable homeIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_transfer_receive);

        setTitle(getString(R.string.sender_receive_page_title));
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        settings = AppSettings.getInstance();

        ThemeManager theme = getThemeManager();
        Toolbar toolbar = findViewById(R.id.toolbar_top);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundDrawable(theme.getColorDrawable(R.color.transparent));
        homeIcon = theme.tintDrawable(getHomeAsUpIcon(), R.color.white);

        rippleView = findViewById(R.id.bg_reipple);
        netAddressView = findViewById(R.id.tv_current_net_address);
        userNameView = findViewById(R.id.tv_user_name);
        wifiHintView = findViewById(R.id.tv_wifi_hint);
        TextView tvWifiWarning = findViewById(R.id.tv_wifi_warning);
        // The warning is shown only from Android 7.1 on. INVISIBLE keeps its layout space on older
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            tvWifiWarning.setVisibility(View.VISIBLE);
            tvWifiWarning.setText(R.string.sender_wifi_warning);
        } else {
            tvWifiWarning.setVisibility(View.INVISIBLE);
        }
        boolean dirPrompt = settings.shouldPromptReceivePath();

        this.receiveContainer = findViewById(R.id.receive_container);
        // While the folder dialog is open the receive UI stays hidden and nothing is set up; the
        // dialog's dismiss listener shows it and calls setupReceive.
        if (dirPrompt) {
            receiveContainer.setVisibility(View.INVISIBLE);
            showDefaultPathDialog();
        } else {
            receiveContainer.setVisibility(View.VISIBLE);
            setupReceive();
        }
    }

    /**
     * Builds the hint as the base text plus a styled tail. From Android 7.1 on, the tail is only
     * coloured; below that, it is a link that opens the transfer settings.
     */
    private SpannableStringBuilder buildWifiHintText() {
        CharacterStyle wifiSetLink;
        String wifiStage;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // A plain colour span, so on these versions the tail of the hint cannot be clicked.
            wifiSetLink =
                    new ForegroundColorSpan(
                            getResources().getColor(R.color.c_ccffffff));
            wifiStage = getString(R.string.sender_wifi_hint_black);
        } else {
            wifiSetLink =
                    new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            Intent configIntent =
                                    new Intent(
                                            FileTransferReceiveActivity.this,
                                            FileTransferSettingActivity.class);
                            // The extra marks the settings screen as opened from the receiver.
                            // Request code 2 is the value onActivityResult checks.
                            configIntent.putExtra("isreceive", true);
                            startActivityForResult(configIntent, 2);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            // Replaces the default link colour with the hint colour.
                            ds.setColor(
                                    getResources().getColor(R.color.c_ccffffff));
                        }
                    };


            wifiStage = getString(R.string.sender_wifi_hint_click);
        }

        SpannableStringBuilder ssb =
                new SpannableStringBuilder(getString(R.string.sender_wifi_hint));
        // The span covers only the appended tail, from the old length to the new one; for example,
        // a 20-character base with an 8-character tail gives the range 20 to 28.
        int start = ssb.length();
        ssb.append(wifiStage);
        ssb.setSpan(wifiSetLink, start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ssb;
    }

    /**
     * Can run more than once: from onCreate, from the dialog's dismiss listener, and from
     * onActivityResult after the mode changes.
     */
    private void setupReceive() {
        deviceName = settings.getTransferAccountName();
        userNameView.setText(deviceName);

        // Set up again after the settings changed: the old server and listener go first.
        if (transferServer != null) {
            transferServer.stop();
            transferServer = null;
        }
        if (hotspotManager != null) {
            hotspotManager.unregister();
        }
        // A fresh manager is registered each time, so state callbacks go to the current setup
        // only.
        hotspotManager = new HotspotManager(this, this);
        hotspotManager.register();
        transferViaLan = settings.isTransferViaLan();
        // When transferViaLan is true, files are received over the current network: any hotspot is
        // stopped and the server starts here. In the other branch, a hotspot is created instead.
        if (transferViaLan) {
            hotspotManager.stopHotspot();
            transferServer = new FileTransferServer();
            transferServer.start(deviceName);
            String wifiSsid = getSsid();
            netAddressView.setText(getString(R.string.sender_current_net) + wifiSsid);
            wifiHintView.setText(buildWifiHintText());
            // The transparent highlight hides the press colour on the link, and LinkMovementMethod
            // is needed for the ClickableSpan to get clicks.
            wifiHintView.setHighlightColor(Color.TRANSPARENT);
            wifiHintView.setMovementMethod(LinkMovementMethod.getInstance());
            wifiHintView.setVisibility(View.VISIBLE);
        } else {
            // remember the current hotspot / wifi state so it can be restored on exit
            hotspotWasOn = WifiHotspotUtil.isHotspotEnabled();
            // The hotspot config is saved even when the hotspot is off, so releaseResources can
            // write it back.
            savedApConfig = WifiHotspotUtil.getHotspotConfiguration();
            if (hotspotWasOn) {
                WifiHotspotUtil.disableHotspot();
            } else if (wifiWasEnabled = wifiManager.isWifiEnabled()) {
                wifiInfo = wifiManager.getConnectionInfo();
            }
            wifiHintView.setVisibility(View.INVISIBLE);
            // In this branch the server is not started here; onStateChanged starts it once the
            // hotspot reports state 13.
            startHotspot();
        }
    }

    /**
     * Returns an empty string when there is no WifiManager or no connection info, so the label
     * shows only its prefix.
     */
    private String getSsid() {
        if (wifiManager == null) {
            return "";
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        if (wifiInfo != null) {
            return wifiInfo.getSSID();
        } else {
            return "";
        }
    }

    @Override
    protected ActionBar setupActionBar() {
        return getSupportActionBar();
    }

    @Override
    protected void onStart() {
        super.onStart();
        getSupportActionBar().setHomeAsUpIndicator(homeIcon);
        // The ripple runs only while the activity is visible; onStop stops it.
        rippleView.startRipple();
    }

    @Override
    protected void onStop() {
        super.onStop();
        rippleView.stopRipple();
    }

    private void startHotspot() {

        // Before Android O, enabling the hotspot needs the write-settings permission. If it is
        // granted, the method runs again from the top. If it is denied, the activity finishes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && !PermissionChecker.canWriteSettings(this)) {
            PermissionManager.PermissionBuilder.with(this)
                    .permission(Manifest.permission.WRITE_SETTINGS)
                    .start(
                            new PermissionCallback() {
                                @Override
                                public void onGranted() {
                                    startHotspot();
                                }

                                @Override
                                public void onDenied() {
                                    finish();
                                }
                            });
            // The return keeps the hotspot from being enabled before the permission result
            // arrives.
            return;
        }

        WifiConfiguration apConfig = new WifiConfiguration();
        // Only the SSID is set on the new config; the other fields keep their WifiConfiguration
        // defaults.
        apConfig.SSID = generateApSsid();
        hotspotManager.enableHotspot(apConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // transferServer runs on the current network, or on the hotspot once it is up. It is
        // stopped before the network state is restored.
        if (transferServer != null) {
            transferServer.stop();
        }
        releaseResources();
    }

    // Restores the wifi and hotspot state saved in setupReceive().
    private void releaseResources() {
        if (hotspotManager != null) {
            hotspotManager.unregister();
        }

        // The hotspot is turned off in both modes before the earlier wifi and hotspot state is
        // applied.
        WifiHotspotUtil.disableHotspot();
        if (wifiWasEnabled && wifiManager != null) {
            wifiManager.setWifiEnabled(true);
            if (wifiInfo != null) {
                // Rejoins the network that was connected when setup saved it, using its network
                // id.
                wifiManager.enableNetwork(wifiInfo.getNetworkId(), true);
            }
        }
        if (savedApConfig != null) {
            // If the hotspot was on before, it is started again with its old config. Otherwise the
            // old config is only written back.
            if (hotspotWasOn && hotspotManager != null) {
                hotspotManager.enableHotspot(savedApConfig);
            } else {
                WifiHotspotUtil.setHotspotConfiguration(savedApConfig);
            }
        }
    }

    @Override
    public void onStateChanged(int hotspotState) {
        switch (hotspotState) {
            // On state 13 the label shows the SSID the hotspot actually came up with, and only
            // when a config is available. The server then listens on the hotspot.
            case 13:
                WifiConfiguration config = hotspotManager.getApConfiguration();
                if (config != null) {
                    netAddressView.setText(getString(R.string.sender_current_net) + config.SSID);
                }
                // The null check keeps a server that is already running from being replaced.
                // setupReceive clears the field first, so a new setup still gets a new server.
                if (transferServer == null) {
                    transferServer = new FileTransferServer();
                    transferServer.start(deviceName);
                }
                break;
            // The creating label is shown only in hotspot mode, so a state change in network mode
            // does not overwrite the network name.
            case 12:
                if (!transferViaLan) {
                    netAddressView.setText(getString(R.string.sender_creating_ap));
                }
                break;
        }
    }

    // SSID is "<base64 of random prefix>_<base64 of user name>"; the prefix is generated once and stored.
    private String generateApSsid() {
        String suffix = null;
        String prefix = null;
        try {
            prefix = settings.getApSsidPrefix();

            if (TextUtils.isEmpty(prefix)) {
                char[] pre = new char[2];
                // There are 62 characters, and Math.random() * 62 cast to int gives 0 to 61, so
                // every index is valid.
                String chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
                pre[0] = chars.charAt((int) (Math.random() * 62));
                pre[1] = chars.charAt((int) (Math.random() * 62));
                prefix = "-" + String.valueOf(pre);
                // NO_WRAP keeps line breaks out of the SSID. The 3-byte input "-xy" encodes to
                // exactly 4 characters with no padding.
                prefix = Base64.encodeToString(prefix.getBytes(), Base64.NO_WRAP);
                settings.setApSsidPrefix(prefix);
            }
            // The user name is encoded the same way; for example, "Bob" is 3 bytes and gives
            // "Qm9i", so the SSID is four prefix characters, "_", and "Qm9i".
            suffix = Base64.encodeToString(deviceName.getBytes(), Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return prefix + "_" + suffix;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 comes from the settings link in the wifi hint. The receiver is rebuilt
        // only if the mode actually changed.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            boolean transferViaLanNow = settings.isTransferViaLan();
            if (transferViaLan != transferViaLanNow) {
                setupReceive();
            }
        }
    }

    private void showDefaultPathDialog() {
        ButtonDialog dialog = new ButtonDialog(this);
        dialog.setContentView(R.layout.dialog_receive_default_path);
        final TextView pathView = dialog.findViewById(R.id.tv_dir_path);
        final AppCompatCheckBox promptCheckbox =
                dialog.findViewById(R.id.recycle_prompt_checkbox);
        // The path is wrapped in an anchor so it looks like a link. Html.fromHtml drops the tag,
        // so getText().toString() on confirm returns just the path.
        pathView.setText(
                Html.fromHtml("<a href=\"ss\">" + settings.getTransferStoragePath() + "</a>"));

        pathView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chooseDirectory(pathView);
                    }
                });

        dialog.setTitle(getString(R.string.sender_default_path_dialog_title));
        dialog.setConfirmButton(
                getString(R.string.confirm_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String pathString = pathView.getText().toString();
                        settings.setTransferStoragePath(pathString);
                        // A checked box stores true for the prompt setting, so it decides whether
                        // this dialog shows on the next launch.
                        settings.setPromptReceivePath(promptCheckbox.isChecked());
                        dialog.dismiss();
                    }
                });
        dialog.setCancelButton(getString(R.string.confirm_no), null);
        dialog.show();
        // The dismiss listener starts the receiver on any dismissal, including the one the confirm
        // button triggers, so setup goes ahead whether or not the path was saved.
        dialog.setOnDismissListener(
                new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        receiveContainer.setVisibility(View.VISIBLE);
                        setupReceive();
                    }
                });
    }

    private void chooseDirectory(final TextView pathView) {

        // The hidden-files setting is read once, so the filter uses the value from when the
        // chooser opened.
        final boolean showHidden = settings.isShowHiddenFiles();

        FileFilter filter =
                new FileFilter() {
                    @Override
                    public boolean accept(FileEntry file) {
                        // Accepts only folders, and skips names that start with a dot unless
                        // hidden files are shown.
                        return (showHidden || !file.getName().startsWith("."))
                                && file.getFileType().isDir();
                    }
                };
        // -2 lists the folders newest first, -1 by name.
        final int sortMode = AppConfig.useAltChooserMode ? -2 : -1;
        final FileChooserDialog chooser =
                new FileChooserDialog(
                        FileTransferReceiveActivity.this, StoragePaths.getInternalPath(), filter, sortMode);

        chooser.setFolderOnly(true);
        chooser.setCancelButton(getString(R.string.confirm_cancel), null);

        chooser.setTitle(getString(R.string.dialog_extract_choice_choose));

        chooser.setConfirmButton(
                getString(R.string.confirm_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the path in the outer dialog's text changes here; it is saved to
                        // settings when that dialog is confirmed.
                        String path = chooser.getCurrentFolder().getPath();
                        pathView.setText(
                                Html.fromHtml("<a href=\"ss\">" + path + "</a>"));
                        dialog.dismiss();
                    }
                });
        chooser.show();
    }
}
