/*
 * Edits one theme, chosen by the "theme_data_index" extra, whose position in ThemeManager's list
 * is stored in themeIndex before setupViews wires the rows. Colour rows start ThemeColorActivity,
 * the folder row starts ThemeFolderActivity, and the background row opens a file chooser whose
 * pick goes on to CropImage. onActivityResult turns successful sub-screen results into RESULT_OK
 * for this activity's own caller; for a crop it does so only when the theme is the current one. A
 * toolbar action restores the theme through ThemeData.recover after a confirm dialog.
 */
package com.pelvorix.android.ui.theme;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.StoragePaths;
import com.pelvorix.android.pop.app.imageviewer.CropImage;
import com.pelvorix.android.ui.dialog.ButtonDialog;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.view.BaseExplorerView;
import com.pelvorix.android.widget.FileChooserDialog;
import com.pelvorix.fs.FileEntry;
import com.pelvorix.fs.FileFilter;
import com.file.es.explorer.cleaner.manager.R;

import app.common.ActionMenuItem;
import app.common.BaseActivity;
import app.common.DensityUtils;

import java.io.File;
import java.util.List;

public class ModifyThemeActivity extends BaseActivity {
    private ThemeManager themeManager;
    /**
     * Position in themeManager.getThemeList() of the theme being edited. Every handler indexes the
     * list with it, so the extra must be a valid position.
     */
    private int themeIndex;
    /**
     * The last chooser shown. It is set in the background row's click handler and read only in
     * onActivityResult.
     */
    private FileChooserDialog fileChooser = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.theme_modify);
        try {
            setContentView(R.layout.theme_modify);
        } catch (NullPointerException e) {
            // If the layout throws a NullPointerException, onCreate returns here without reading
            // the extra, so setupViews never runs and themeManager stays null.
            return;
        }
        // A missing extra yields INVALID_ID (-1), which closes the screen at once.
        int index = getIntent().getIntExtra("theme_data_index", INVALID_ID);
        if (index == INVALID_ID) {
            finish();
            return;
        } else {
            themeIndex = index;
        }

        // themeManager has to be set before setupViews, which reads the theme list right away to
        // decide which rows to hide.
        themeManager = getThemeManager();
        setupViews();
    }

    @Override
    protected void addMenuItems(List<ActionMenuItem> menuItems) {
        // Adds one toolbar action that asks for confirmation before restoring the edited theme.
        menuItems.add(new ActionMenuItem(R.drawable.toolbar_setting, R.string.theme_recover)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        List<ThemeData> themeList = themeManager.getThemeList();
                        // With no list loaded, the click does nothing.
                        if (themeList == null) {
                            return false;
                        }

                        final ThemeData theme = themeList.get(themeIndex);
                        String themeName = theme.name;
                        // Position 0 appears in the dialog message as the theme_default string
                        // instead of its stored name.
                        if (themeIndex == 0) {
                            themeName = getResources().getString(R.string.theme_default);
                        }
                        new ButtonDialog.AlertDialogBuilder(ModifyThemeActivity.this)
                                .setTitle(R.string.theme_recover_dialog_title)
                                .setMessage(getString(R.string.theme_recover_dialog_message, themeName))
                                .setPositiveButton(R.string.confirm_ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                // The dialog closes before recover runs.
                                                dialog.dismiss();
                                                // RESULT_OK is set only if recover reports success
                                                // and the edited theme is the current one. Restoring
                                                // a theme that is not current leaves the result as
                                                // it was.
                                                if (theme.recover(ModifyThemeActivity.this)) {
                                                    if (themeIndex == themeManager.getCurrentIndex()) {
                                                        setResult(RESULT_OK);
                                                    }
                                                }
                                            }
                                        })
                                .setNegativeButton(R.string.confirm_cancel,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                dialog.dismiss();
                                            }

                                        })
                                .show();
                        // Returning false does not mark the click as consumed; the dialog is
                        // already showing either way.
                        return false;
                    }

                })
        );


    }

    private void setupViews() {
        // All colour rows share request code 4130; "set_what_color" picks the colour by its
        // ThemeData number.
        TextView bgColor = findViewById(R.id.theme_modify_bg_color);
        bgColor.setText(R.string.theme_bg_color);
        bgColor.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ModifyThemeActivity.this, ThemeColorActivity.class);
                intent.putExtra("set_what_color", ThemeData.COLOR_BG);
                intent.putExtra("theme_data_index", themeIndex);
                startActivityForResult(intent, 4130);
            }
        });

        TextView bgImage = findViewById(R.id.theme_modify_bg_image);
        bgImage.setText(R.string.theme_bg_image);
        bgImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Read at click time, so a change to the hidden-files setting applies to the next
                // chooser that opens.
                final boolean showHidden = AppSettings.getInstance().isShowHiddenFiles();

                FileFilter filter = new FileFilter() {
                    @Override
                    public boolean accept(FileEntry entry) {
                        // Directories always pass, except dot-prefixed ones when hidden files are
                        // off. Files pass only if they have a name that FileUtils types as an
                        // image. Dot-prefixed image files are not filtered out.
                        if (entry.getFileType().isDir()) {
                            if (!showHidden && entry.getName().startsWith(".")) {
                                return false;
                            }
                        } else {
                            String fileName = entry.getName();
                            // An entry without a name is rejected before the type check.
                            if (fileName == null) {
                                return false;
                            }

                            return FileUtils.getFileType(fileName) == FileUtils.TYPE_IMAGE;
                        }
                        return true;
                    }
                };

                // The chooser is given the internal storage path and the filter above.
                FileChooserDialog selector = new FileChooserDialog(ModifyThemeActivity.this,
                        StoragePaths.getInternalPath(), filter);
                selector.setTitle(getText(R.string.action_select));
                selector.setCancelButton(getString(R.string.confirm_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                selector.setOnFileSelectListener(new BaseExplorerView.FileSelectListener() {

                    @Override
                    public void onFileSelected(FileEntry value) {
                        List<ThemeData> themeList = themeManager.getThemeList();
                        // The list is fetched again when a file is picked instead of being kept
                        // from setupViews.
                        if (themeList == null) {
                            return;
                        }

                        ThemeData theme = themeList.get(themeIndex);
                        Intent intent = new Intent();
                        // The picked entry's absolute path becomes a file Uri as the crop input.
                        intent.setData(Uri.fromFile(new File(value.getAbsolutePath())));
                        intent.setClass(ModifyThemeActivity.this, CropImage.class);
                        // Output size and aspect ratio both come from the screen size in
                        // DensityUtils, so a 1080 by 1920 screen asks for a 1080x1920 crop at
                        // ratio 1080:1920.
                        intent.putExtra("outputX", DensityUtils.screenWidth);
                        intent.putExtra("outputY", DensityUtils.screenHeight);
                        intent.putExtra("aspectX", DensityUtils.screenWidth);
                        intent.putExtra("aspectY", DensityUtils.screenHeight);
                        intent.putExtra("scale", true);
                        intent.putExtra("scaleUpIfNeeded", true);
                        intent.putExtra("noFaceDetection", true);
                        // crop results for portrait and landscape are saved into the theme directory
                        intent.putExtra("customSave1",
                                theme.getDirectory() + "background_v.dat");
                        intent.putExtra("customSave2",
                                theme.getDirectory() + "background_h.dat");
                        intent.putExtra("crop2Direction", true);
                        intent.putExtra("fixCropMode", true);
                        intent.putExtra("title", getString(R.string.crop_theme_background_title));
                        // Request code 4121 comes back to onActivityResult, which closes the
                        // chooser on success.
                        startActivityForResult(intent, 4121);
                    }
                });

                selector.show();
                // Stored after show so onActivityResult can close the chooser once a crop
                // succeeds. A cancelled crop leaves it open for another pick.
                fileChooser = selector;
            }

        });

        TextView textColor = findViewById(R.id.theme_modify_text_color);
        textColor.setText(R.string.theme_text_color);
        textColor.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ModifyThemeActivity.this, ThemeColorActivity.class);
                intent.putExtra("set_what_color", ThemeData.COLOR_TEXT);
                intent.putExtra("theme_data_index", themeIndex);
                startActivityForResult(intent, 4130);
            }
        });

        TextView folderAppearance = findViewById(R.id.theme_modify_folder_appearance);
        folderAppearance.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ModifyThemeActivity.this, ThemeFolderActivity.class);
                intent.putExtra("theme_data_index", themeIndex);
                // Folder changes come back under their own request code, 4131.
                startActivityForResult(intent, 4131);
            }
        });

        TextView naviTab = findViewById(R.id.theme_modify_navi_tab);
        naviTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ModifyThemeActivity.this, ThemeColorActivity.class);
                // The three navigation rows follow the same pattern, each with its own navigation
                // colour constant.
                intent.putExtra("set_what_color", ThemeData.COLOR_NAVI_TAB);
                intent.putExtra("theme_data_index", themeIndex);
                startActivityForResult(intent, 4130);
            }
        });

        TextView naviContent = findViewById(R.id.theme_modify_navi_content);
        naviContent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ModifyThemeActivity.this, ThemeColorActivity.class);
                intent.putExtra("set_what_color", ThemeData.COLOR_NAVI_CONTENT);
                intent.putExtra("theme_data_index", themeIndex);
                startActivityForResult(intent, 4130);
            }
        });

        TextView naviText = findViewById(R.id.theme_modify_navi_text);
        naviText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ModifyThemeActivity.this, ThemeColorActivity.class);
                intent.putExtra("set_what_color", ThemeData.COLOR_NAVI_TEXT);
                intent.putExtra("theme_data_index", themeIndex);
                startActivityForResult(intent, 4130);
            }
        });

        // Themes whose supportsNaviColors is false lose the three navigation rows. The parent of
        // each TextView is hidden, so the whole row goes, not just the label.
        List<ThemeData> themeList = themeManager.getThemeList();
        if (themeList != null) {
            ThemeData theme = themeList.get(themeIndex);
            if (!theme.supportsNaviColors()) {
                View p = (View) naviTab.getParent();
                p.setVisibility(View.GONE);
                p = (View) naviContent.getParent();
                p.setVisibility(View.GONE);
                p = (View) naviText.getParent();
                p.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected boolean isSelectionEnabled() {

        // This screen reports selection as disabled to BaseActivity.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful crop sets RESULT_OK only when the edited theme is the one in use, then
        // closes the chooser if it is still showing.
        if (requestCode == 4121 && resultCode == RESULT_OK) {
            if (themeIndex == themeManager.getCurrentIndex()) {
                setResult(RESULT_OK);
            }
            if (fileChooser != null && fileChooser.isShowing()) {
                fileChooser.dismiss();
            }

        } else if (requestCode == 4130 && resultCode == RESULT_OK) {
            // Colour edits set RESULT_OK whichever theme is being edited. Nothing here sets
            // another code, so once set the result stays OK until the activity finishes.
            setResult(RESULT_OK);

        } else if (requestCode == 4131 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);

        } else if (requestCode == 4133 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
        }
    }

    /**
     * The value getIntExtra returns in onCreate when the index extra is absent; onCreate finishes
     * on it.
     */
    private static final int INVALID_ID = -1;
}
