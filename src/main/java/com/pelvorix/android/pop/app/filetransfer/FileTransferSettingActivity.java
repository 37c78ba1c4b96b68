/*
 * Shows and edits three file-transfer settings kept in the AppSettings singleton: the account
 * name, the storage folder and the LAN-transfer flag. onCreate reads each current value into its
 * view once, then attaches one listener per setting; each listener writes the new value back to
 * AppSettings and updates the matching view itself. The account dialog limits the name by byte
 * count, the folder chooser lists only directories, and the LAN switch cannot be turned off on API
 * 25 and later. When the activity is started with the "isreceive" extra, any switch change sets
 * RESULT_OK for the caller. onStart tints the up icon on the action bar fetched in onCreate.
 */
package com.pelvorix.android.pop.app.filetransfer;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.file.es.explorer.cleaner.manager.R;

import app.common.BaseActivity;
import app.common.EventTracker;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.StoragePaths;
import com.pelvorix.android.pop.esclasses.ThemedInflater;
import com.pelvorix.android.ui.dialog.ButtonDialog;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.widget.FileChooserDialog;
import com.pelvorix.fs.FileEntry;
import com.pelvorix.fs.FileFilter;

public class FileTransferSettingActivity extends BaseActivity {
    TextView accountText;
    LinearLayout settingRename;
    LinearLayout storagePathModify;
    TextView storagePathText;
    CheckBox transferViaLanSwitch;
    private ActionBar actionBar;
    /**
     * Taken from the "isreceive" intent extra; when true, every change of the LAN switch sets
     * RESULT_OK.
     */
    private boolean isReceive = false;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_transfer_setting);
        this.toolbar = findViewById(R.id.toolbar_top);
        setSupportActionBar(this.toolbar);
        this.actionBar = getSupportActionBar();
        // A missing extra gives false, so no result is set in that case.
        this.isReceive = getIntent().getBooleanExtra("isreceive", false);
        this.settingRename = findViewById(R.id.setting_rename);
        this.storagePathModify = findViewById(R.id.setting_storage_path_modify);
        this.transferViaLanSwitch = findViewById(R.id.switchWidget_transfer_via_LAN);
        this.accountText = findViewById(R.id.file_transfer_account);
        this.storagePathText = findViewById(R.id.transfer_defalt_storage_path);
        // These values are read only here; after an edit, the listeners set the new text on the
        // views, so nothing is reloaded.
        this.accountText.setText(AppSettings.getInstance().getTransferAccountName());
        this.storagePathText.setText(AppSettings.getInstance().getTransferStoragePath());
        this.transferViaLanSwitch.setChecked(AppSettings.getInstance().isTransferViaLan());
        this.settingRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on every tap, so the field always starts from the name
                // currently stored.
                ButtonDialog dialog = new ButtonDialog.AlertDialogBuilder(FileTransferSettingActivity.this).create();
                dialog.setTitle(FileTransferSettingActivity.this.getString(R.string.sender_setting_account_title));
                final View contentView = ThemedInflater.from(FileTransferSettingActivity.this).inflate(R.layout.dialog_transfer_account_edit, null);
                dialog.setContentView(contentView);
                final EditText editText = contentView.findViewById(R.id.edit_text_account);
                // Limits the account name to 18 bytes, trimming the inserted text if needed
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18) {
                    // Time of the last too-long toast; it keeps that toast to at most one per
                    // second while the user keeps typing or pasting.
                    private long lastToast = 0;

                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // Bytes of the text that will remain, meaning the parts before dstart and
                        // after dend. getBytes uses the platform default charset, which is UTF-8
                        // on Android, so a non-ASCII character counts as more than one byte.
                        int destLength = dest.subSequence(0, dstart).toString().getBytes().length + dest.subSequence(dend, dest.length()).toString().getBytes().length;
                        int free = 18 - destLength;
                        int sourceLength = source.subSequence(start, end).toString().getBytes().length;
                        // With no bytes free the insertion is dropped entirely by returning the
                        // empty string.
                        if (free <= 0) {
                            long currentTimeMillis = System.currentTimeMillis();
                            if (currentTimeMillis - this.lastToast > 1000) {
                                ToastUtils.show(FileTransferSettingActivity.this, FileTransferSettingActivity.this.getString(R.string.msg_filename_too_long), Toast.LENGTH_SHORT);
                                this.lastToast = currentTimeMillis;
                            }
                            return "";
                        } else if (free >= sourceLength) {
                            return null;
                        } else {
                            if (end <= start) {
                                return "";
                            }
                            // Drops one character at a time from the end and measures again, so a
                            // multi-byte character is removed whole and never split. Example: 16
                            // bytes remain and "abc" is pasted; free is 2, so the loop trims to
                            // "ab" and 16 + 2 = 18 fits.
                            while (sourceLength + destLength > 18) {
                                end--;
                                if (end <= start) {
                                    return "";
                                }
                                sourceLength = source.subSequence(start, end).toString().getBytes().length;
                            }
                            return source.subSequence(start, end);
                        }
                    }
                }});
                // Set after the filter is installed, so a stored name longer than 18 bytes is cut
                // when it is shown.
                editText.setText(AppSettings.getInstance().getTransferAccountName());
                final ImageView clearButton = contentView.findViewById(R.id.close_btn);
                clearButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        editText.setText("");
                    }
                });
                // Added after setText, so the clear button's first visibility comes from the
                // layout; the watcher only reacts to later edits.
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable editable) {
                        if (editText.getText().length() > 0) {
                            clearButton.setVisibility(View.VISIBLE);
                        } else {
                            clearButton.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                });
                dialog.setSingleButton(FileTransferSettingActivity.this.getString(R.string.confirm_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // An empty name returns before anything is stored or dismissed, so the
                        // saved name stays as it was.
                        if (TextUtils.isEmpty(editText.getText())) {
                            ToastUtils.show(FileTransferSettingActivity.this, FileTransferSettingActivity.this.getString(R.string.sender_account_null_str), Toast.LENGTH_SHORT);
                            return;
                        }
                        String name = editText.getText().toString();
                        // The name is stored and committed first; only then is the dialog closed
                        // and the new name shown.
                        AppSettings.getInstance().setTransferAccountName(name);
                        AppSettings.getInstance().commitTransferAccount();
                        dialogInterface.dismiss();
                        FileTransferSettingActivity.this.accountText.setText(name);
                    }
                });
                dialog.show();
            }
        });
        this.storagePathModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.getInstance().track("sender", "setpath", true);
                // Read once per tap and captured by the filter, so a change made while the chooser
                // is open is not picked up.
                final boolean showHidden = AppSettings.getInstance().isShowHiddenFiles();
                final FileChooserDialog fileChooserDialog = new FileChooserDialog(FileTransferSettingActivity.this, StoragePaths.getInternalPath(), new FileFilter() {
                    @Override
                    public boolean accept(FileEntry fileEntry) {
                        // Only directories are accepted, and dot-prefixed ones only when hidden
                        // files are shown.
                        return (!fileEntry.getName().startsWith(".") || showHidden) && fileEntry.getFileType().isDir();
                    }
                }, 7);
                fileChooserDialog.setCancelable(true);
                fileChooserDialog.setCancelButton(FileTransferSettingActivity.this.getString(R.string.confirm_cancel), null);
                fileChooserDialog.setTitle(FileTransferSettingActivity.this.getString(R.string.dialog_extract_choice_choose));
                fileChooserDialog.setConfirmButton(FileTransferSettingActivity.this.getString(R.string.confirm_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The folder being browsed when OK is tapped becomes the storage path; no
                        // item has to be selected.
                        String path = fileChooserDialog.getCurrentFolder().getPath();
                        AppSettings.getInstance().setTransferStoragePath(path);
                        FileTransferSettingActivity.this.storagePathText.setText(path);
                        dialogInterface.dismiss();
                    }
                });
                fileChooserDialog.show();
            }
        });
        this.transferViaLanSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                EventTracker.getInstance().track("sender", "setwifi", true);
                // Before API 25 (N_MR1) any value is stored. From API 25 on, only turning the
                // switch on is stored directly.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1 || isChecked) {
                    AppSettings.getInstance().setTransferViaLan(isChecked);
                } else {
                    // Turning the switch off on API 25 or later shows an explanation and stores
                    // nothing.
                    new ButtonDialog.AlertDialogBuilder(FileTransferSettingActivity.this).setMessage(R.string.sender_setting_mode_dialog_content).setSingleButton(R.string.sender_setting_mode_dialog_btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    }).setCancelable(true).show();
                    // Re-checking from inside this listener calls it again with isChecked true.
                    // That call stores true and tracks the event a second time.
                    FileTransferSettingActivity.this.transferViaLanSwitch.setChecked(true);
                }
                // Runs for every change, including the nested call made by setChecked(true) above.
                if (FileTransferSettingActivity.this.isReceive) {
                    FileTransferSettingActivity.this.setResult(RESULT_OK, null);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Uses the action bar saved in onCreate, which runs before onStart.
        this.actionBar.setHomeAsUpIndicator(ThemeManager.getInstance().tintDrawable(getHomeAsUpIcon(), R.color.white));
    }
}
