/*
 * Robolectric tests of the unlock page opened from the explorer menu, of applying and editing
 * themes, and of the what's-new dialog shown after an upgrade. Screens are reached by capturing
 * the intent an activity started and building that activity from it with start. The unlock list is
 * laid out at a fixed size so its cards can be read, and watchAd finishes the ad placeholder
 * dialog. Unlocks happen through the UI or UnlockManager and are checked through the
 * LockThemeManager, ThemeManager and AppSettings2 singletons, so the assertions read shared state
 * rather than the screens alone.
 */
package com.pelvorix.android.pop.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.AppSettings2;
import com.pelvorix.android.pop.app.imageviewer.CropImage;
import com.pelvorix.android.pop.app.unlock.UnlockActivity;
import com.pelvorix.android.pop.app.unlock.UnlockManager;
import com.pelvorix.android.ui.dialog.WhatsNewDialog;
import com.pelvorix.android.ui.navigation.UnlockEntryAdapter;
import com.pelvorix.android.ui.theme.ModifyThemeActivity;
import com.pelvorix.android.ui.theme.ThemeActivity;
import com.pelvorix.android.ui.theme.ThemeColorActivity;
import com.pelvorix.android.ui.theme.ThemeData;
import com.pelvorix.android.ui.theme.ThemeFolderActivity;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.fs.FileEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.common.DensityUtils;
import app.common.LockThemeManager;

@RunWith(RobolectricTestRunner.class)
public class UnlockThemeTest {

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // The intent must name the expected activity before it is built, so navigation that went
        // elsewhere fails here; an intent with no component would throw instead.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume, and the idle after it lets
        // its loading finish before the caller inspects it.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Ui.idle();
        return activity;
    }

    /** The explorer's menu, then "Unlock all" (0) or "Themes" (1). */
    private static UnlockActivity openUnlockPage(int entry) {
        // A fresh explorer each call, so the menu and dialog lookups below see only this one's
        // dialogs.
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        shadowOf(explorer).clickMenuItem(R.string.menu_unlock_themes);
        // The menu item opens a support AlertDialog whose list holds the two entries, and clicking
        // position entry starts the unlock page.
        ListView menu = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(menu).performItemClick(entry);
        return start(UnlockActivity.class, shadowOf(explorer).getNextStartedActivity());
    }

    private static List<View> cards(Activity page) {
        RecyclerView list = page.findViewById(R.id.unlock_list);
        // Same fixed 480x4000 layout as the explorer list, needed for the cards to exist as
        // children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<View> cards = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            cards.add(list.getChildAt(i));
        }
        return cards;
    }

    private static List<String> titles(Activity page) {
        List<String> titles = new ArrayList<>();
        for (View card : cards(page)) {
            titles.add(((TextView) card.findViewById(R.id.unlock_card_txt_title)).getText().toString());
        }
        return titles;
    }

    /** Plays the ad to its end, as the user closing the placeholder. */
    private static void watchAd() {
        // Always the most recent AlertDialog, so this must follow the click that showed the
        // placeholder.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
    }

    private static boolean unlocked(String key) {
        return LockThemeManager.getInstance().getItem(key).isUnlocked();
    }

    @Test
    public void unlockPageUnlocksTheTappedCard() {
        UnlockActivity page = openUnlockPage(0);
        // Every lockable feature but the realtime monitor.
        assertEquals(Arrays.asList("Dawn theme", "Summer theme", "Ocean theme", "SMB2 sharing", "Media-free folders"),
                titles(page));
        // Card 3 is "SMB2 sharing" in the order asserted just above.
        cards(page).get(3).findViewById(R.id.unlock_card_btn).performClick();
        watchAd();
        assertTrue(unlocked("lock_SMB2"));
        // Only the tapped card's key is unlocked; the other lockable keys stay locked.
        assertFalse(unlocked("lock_theme") || unlocked("lock_nomedia") || unlocked("lock_dawn_theme"));
        // Cards are read again because the list rebinds after an unlock.
        View smb2 = cards(page).get(3);
        assertEquals(View.GONE, smb2.findViewById(R.id.unlock_card_btn).getVisibility());
        assertEquals("Unlocked", ((TextView) smb2.findViewById(R.id.unlock_card_txt)).getText().toString());
        // The Ocean card at index 2 is still locked and keeps its button.
        assertEquals(View.VISIBLE, cards(page).get(2).findViewById(R.id.unlock_card_btn).getVisibility());

        // Tapping an unlocked card opens the success dialog instead of a new ad.
        smb2.performClick();
        Dialog success = ShadowDialog.getLatestDialog();
        assertTrue(success instanceof UnlockEntryAdapter.UnlockSuccessDialog);
        assertEquals("SMB2 sharing", ((TextView) success.findViewById(R.id.unlock_dialog_txt_title)).getText().toString());
        // Its card button dismisses the dialog.
        success.findViewById(R.id.dialog_adunlock_card_btn).performClick();
        assertFalse(success.isShowing());

        // An ad left with Back unlocks nothing.
        cards(page).get(4).findViewById(R.id.unlock_card_btn).performClick();
        // cancel acts as Back on the placeholder, not the positive button watchAd presses.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        Ui.idle();
        assertFalse(unlocked("lock_nomedia"));
    }

    @Test
    public void themePageEntersThemesOnceUnlocked() {
        UnlockActivity page = openUnlockPage(1);
        // The themes entry lists only the three theme cards.
        assertEquals(Arrays.asList("Dawn theme", "Summer theme", "Ocean theme"), titles(page));
        cards(page).get(1).findViewById(R.id.unlock_card_btn).performClick();
        watchAd();
        assertTrue(unlocked("lock_summer_theme"));
        // After unlocking, the same button stays shown with new text and now opens the theme.
        TextView enter = cards(page).get(1).findViewById(R.id.unlock_card_btn);
        assertEquals("Enter", enter.getText().toString());
        enter.performClick();
        // The button starts an activity for result, and the test pins its request code.
        assertEquals(4128, shadowOf(page).getNextStartedActivityForResult().requestCode);
        // A card still locked keeps its ad button.
        assertEquals("Watch a video to unlock",
                ((TextView) cards(page).get(0).findViewById(R.id.unlock_card_btn)).getText().toString());
    }

    @Test
    public void appliedThemeColoursTheApp() {
        // The explorer is created first so pausing and resuming it later makes it pick up the
        // applied theme.
        ActivityController<FileExplorerActivity> controller = Robolectric.buildActivity(FileExplorerActivity.class).setup();
        // Unlocking directly through UnlockManager skips the ad flow.
        UnlockManager.getInstance().unlock("lock_summer_theme");
        ThemeActivity themes = start(ThemeActivity.class, new Intent(controller.get(), ThemeActivity.class));
        ListView list = themes.findViewById(R.id.theme_list);
        // Dawn is locked: it cannot be applied.
        assertFalse(list.getAdapter().getView(3, null, list).findViewById(R.id.theme_apply).isEnabled());
        list.getAdapter().getView(2, null, list).findViewById(R.id.theme_apply).performClick();
        // Applying list position 2 makes index 2 the current theme.
        assertEquals(2, ThemeManager.getInstance().getCurrentIndex());
        // setCurrentIndex reports false for the locked index 3.
        assertFalse(ThemeManager.getInstance().setCurrentIndex(3));

        // Colours are checked only after the resume, on the toolbar, the window background and a
        // themed text colour.
        controller.pause().resume();
        View toolbar = controller.get().findViewById(R.id.toolbar);
        assertEquals(0xffff9800, ((ColorDrawable) toolbar.getBackground()).getColor());
        assertEquals(0xfffff8e1, ((ColorDrawable) controller.get().getWindow().getDecorView().getBackground()).getColor());
        assertEquals(0x993e2723, ThemeManager.getInstance().getColor(R.color.window_txt_color_b99));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editThemeColoursBackgroundFolderAndRecover() throws Exception {
        File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
        pictures.mkdirs();
        // A 600x400 JPEG in external Pictures gives the file chooser an image to pick.
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "beach.jpg"))) {
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ThemeActivity themes = start(ThemeActivity.class, new Intent(RuntimeEnvironment.getApplication(), ThemeActivity.class));
        ListView list = themes.findViewById(R.id.theme_list);
        list.getAdapter().getView(0, null, list).findViewById(R.id.theme_edit).performClick();
        ModifyThemeActivity modify = start(ModifyThemeActivity.class, shadowOf(themes).getNextStartedActivity());
        // The theme object is kept so later assertions see each edit land on theme 0.
        ThemeData theme = ThemeManager.getInstance().getThemeList().get(0);

        // Text colour from the palette.
        modify.findViewById(R.id.theme_modify_text_color).performClick();
        Intent pick = shadowOf(modify).getNextStartedActivity();
        // The picker is told which colour it sets; 2 is the value sent for the text colour button.
        assertEquals(2, pick.getIntExtra("set_what_color", 0));
        ThemeColorActivity colors = start(ThemeColorActivity.class, pick);
        // Palette item 6 sets the text colour and the picker returns RESULT_OK.
        shadowOf((ListView) colors.findViewById(R.id.theme_list)).performItemClick(6);
        assertEquals(0xcce53935, theme.getColor(ThemeData.COLOR_TEXT));
        assertEquals(Activity.RESULT_OK, shadowOf(colors).getResultCode());

        // Folder appearance.
        modify.findViewById(R.id.theme_modify_folder_appearance).performClick();
        ThemeFolderActivity folders = start(ThemeFolderActivity.class, shadowOf(modify).getNextStartedActivity());
        // Item 2 sets folder style 2.
        shadowOf((ListView) folders.findViewById(R.id.theme_list)).performItemClick(2);
        assertEquals(2, theme.getFolderStyle());

        // Background image: choose it, then crop it for both orientations.
        modify.findViewById(R.id.theme_modify_bg_image).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        ListView files = chooser.findViewById(R.id.file_chooser_list);
        // The chooser is walked like a user: into Pictures, then the image file.
        choose(files, "Pictures");
        choose(files, "beach.jpg");
        // Picking the image starts the crop screen, whose intent is kept to feed its result back.
        Intent cropIntent = shadowOf(modify).getNextStartedActivity();
        CropImage crop = start(CropImage.class, cropIntent);
        crop.findViewById(R.id.crop_save).performClick();
        // Idle lets the saved crops reach disk before their sizes are read.
        Ui.idle();
        // The portrait file is screen width by height and the landscape file swaps the two.
        assertSize(theme.getDirectory() + "background_v.dat", DensityUtils.screenWidth, DensityUtils.screenHeight);
        assertSize(theme.getDirectory() + "background_h.dat", DensityUtils.screenHeight, DensityUtils.screenWidth);
        // Returning the crop result closes the chooser and makes the edit screen report RESULT_OK.
        shadowOf(modify).receiveResult(cropIntent, Activity.RESULT_OK, null);
        assertFalse(chooser.isShowing());
        assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());

        // Recover, after its confirm.
        shadowOf(modify).clickMenuItem(R.string.theme_recover);
        // Recover acts only after the confirm button in its dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        assertEquals(0xcc000000, theme.getColor(ThemeData.COLOR_TEXT));
        assertEquals(0, theme.getFolderStyle());
        assertNull(theme.getBackground(true));
        // Recover also leaves the theme directory empty, so both background files are gone.
        assertEquals(0, new File(theme.getDirectory()).list().length);
    }

    private static void choose(ListView files, String name) {
        // Scans adapter items, skipping nulls, and clicks the first whose name matches exactly.
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            FileEntry entry = (FileEntry) files.getAdapter().getItem(i);
            if (entry != null && name.equals(entry.getName())) {
                shadowOf(files).performItemClick(i);
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    private static void assertSize(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded, giving dimensions without loading pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // If the file cannot be decoded outWidth is -1, and the joined "WxH" string shows both
        // sizes in the failure.
        assertEquals(width + "x" + height, options.outWidth + "x" + options.outHeight);
    }

    @Test
    public void whatsNewShowsAfterAnUpgradeOnly() {
        // The first start only stores its version.
        Robolectric.buildActivity(FileExplorerActivity.class).setup();
        assertFalse(ShadowDialog.getLatestDialog() instanceof WhatsNewDialog);
        // Storing a version one below the current makes the next start look like an upgrade.
        AppSettings2.getInstance().setLastVersionCode(AppVersion.getVersionCode() - 1);

        Robolectric.buildActivity(FileExplorerActivity.class).setup();
        // The cast fails the test if the latest dialog is not the what's-new dialog.
        WhatsNewDialog dialog = (WhatsNewDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ExpandableListView groups = dialog.findViewById(R.id.dialog_update_msg_listview);
        assertEquals(3, groups.getExpandableListAdapter().getGroupCount());
        // Three groups, the second of them with two children.
        assertEquals(2, groups.getExpandableListAdapter().getChildrenCount(1));
        // Child 0 of group 0 carries an unlock button that shows the ad placeholder.
        View theme = groups.getExpandableListAdapter().getChildView(0, 0, true, null, groups);
        theme.findViewById(R.id.whats_new_child_btn).performClick();
        watchAd();
        assertTrue(unlocked("lock_summer_theme"));
        // The child view is fetched again because it is built from current unlock state.
        theme = groups.getExpandableListAdapter().getChildView(0, 0, true, null, groups);
        assertEquals(View.GONE, theme.findViewById(R.id.whats_new_child_btn).getVisibility());
        dialog.findViewById(R.id.dialog_update_msg_btn_done).performClick();
        assertFalse(dialog.isShowing());

        // Clearing the latest dialog means a null after the third start proves that start showed
        // none.
        ShadowDialog.reset();
        Robolectric.buildActivity(FileExplorerActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
