/*
 * Drives the "Play to" flow against a MediaRenderer started on a local port, which stands in for
 * the TV. setUp writes a small clip into external storage and opens the explorer. startRenderer
 * points the device search at the renderer's port before any dialog searches, and playTo and
 * findDevice open the chooser and wait for the device to appear. Each test then drives a different
 * screen: the chooser, the home row, the media picker or the notification. It checks the toast,
 * the bytes the renderer received and the connected and active flags of the current device.
 * tearDown stops any renderer still left in the field.
 */
package com.pelvorix.android.pop.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.common.DlnaDevice;
import app.common.DlnaNotifier;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.ui.dlna.activity.DlnaDeviceFileSelectActivity;
import com.pelvorix.android.ui.dlna.dialog.ChooseDeviceDialog;
import com.pelvorix.android.ui.dlna.dialog.ConnectDeviceDialog;
import com.pelvorix.android.ui.dlna.dialog.DeviceIntroDialog;
import com.pelvorix.dlna.core.DlnaCore;
import com.pelvorix.dlna.standin.MediaRenderer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramSocket;
import java.util.function.BooleanSupplier;

/** Playing to a player: the stand-in renderer on 127.0.0.1 is the TV. */
@RunWith(RobolectricTestRunner.class)
public class DlnaTest {

    /**
     * The bytes written to the clip, compared later with the bytes the renderer reports it played
     * to prove the whole file was sent.
     */
    private static final String CLIP = "moving pictures";
    private File clip;
    private FileExplorerActivity explorer;
    private MediaRenderer renderer;

    @Before
    public void setUp() throws IOException {
        // Records the one-time tip as shown, so it cannot sit over the screens the tests drive.
        AppSettings.getInstance().markActivityTipShown();
        clip = new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4");
        clip.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(CLIP.getBytes("UTF-8"));
        }
        explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        Ui.idle();
    }

    @After
    public void tearDown() throws IOException {
        if (renderer != null) {
            renderer.stop();
        }
    }

    /**
     * refuse is handed to the renderer, and refusingDeviceLeavesNothingPlaying passes true to get
     * the failure path; start(0) returns the port actually bound, which becomes the search target.
     */
    private void startRenderer(boolean refuse) throws IOException {
        renderer = new MediaRenderer("Living room TV", refuse);
        searchAt(renderer.start(0));
    }

    /**
     * commit() writes synchronously, so the address is stored before playTo opens the dialog that
     * reads it.
     */
    private static void searchAt(int port) {
        RuntimeEnvironment.getApplication().getSharedPreferences("dlna", Context.MODE_PRIVATE).edit()
                .putString("search_address", "127.0.0.1:" + port).commit();
    }

    /** "Play to" on the clip in its folder; returns the device list of the dialog it opens. */
    private RecyclerView playTo() {
        // The clip must be listed in its folder and tapped with true before the menu item, so
        // "Play to" applies to it.
        explorer.openPath(clip.getParent());
        Ui.idle();
        Ui.tap(explorer, "clip.mp4", true);
        shadowOf(explorer).clickMenuItem(R.string.action_remote_play_to);
        Ui.idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ChooseDeviceDialog);
        return ShadowDialog.getLatestDialog().findViewById(R.id.recyclerview_choose_devices);
    }

    /**
     * Blocks until the chooser lists exactly one device; a second answering device would keep the
     * count from matching and fail the wait.
     */
    private RecyclerView findDevice() {
        final RecyclerView devices = playTo();
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return devices.getAdapter().getItemCount() == 1;
            }
        });
        return devices;
    }

    /**
     * Pumps the main looper up to 300 times, stopping early once the condition holds. The final
     * assert turns a timeout into a test failure instead of a hang.
     */
    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Ui.idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * A RecyclerView creates no child views until it is measured and laid out. A fixed 480 by 2000
     * box gives the rows room, so findViewByPosition returns a view and not null.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static void waitForToast() {
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
    }

    private Activity openMediaPicker() {
        // Under Robolectric, start only records the intent; the activity is then built from that
        // recorded intent so it receives the device as extras.
        DlnaDeviceFileSelectActivity.start(explorer, DlnaCore.getInstance().getCurrentDevice());
        Intent intent = shadowOf(explorer).getNextStartedActivity();
        Activity picker = Robolectric.buildActivity(DlnaDeviceFileSelectActivity.class, intent).setup().get();
        Ui.idle();
        return picker;
    }

    @Test
    public void playToFindsThePlayerAndCastsTheFile() throws IOException {
        startRenderer(false);
        RecyclerView devices = findDevice();
        // Kept before "more" is clicked, because the intro dialog then becomes the latest dialog,
        // and the chooser is needed again at the end.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_choose_device_more).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DeviceIntroDialog);
        ShadowDialog.getLatestDialog().dismiss();

        // Laid out only after the intro dialog is closed, so the row belongs to the chooser
        // captured as devices.
        View device = row(devices, 0);
        assertEquals("Living room TV", ((TextView) device.findViewById(R.id.choose_device_name_value)).getText().toString());
        device.performClick();
        waitForToast();
        assertEquals("Playing on Living room TV", ShadowToast.getTextOfLatestToast());
        // The renderer reports the URI it was told to play and the bytes it fetched from it, so
        // both the path and the full content are checked.
        assertTrue(renderer.getUri().endsWith("/clip.mp4"));
        assertEquals(CLIP, new String(renderer.getPlayed(), "UTF-8"));
        assertTrue(DlnaCore.getInstance().getCurrentDevice().isConnected());

        // Closing through its own button must hide the chooser, not merely stack another dialog on
        // it.
        dialog.findViewById(R.id.dialog_choose_device_close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void homeRowOpensTheDetailsWhoseTipIsDismissedPerDevice() throws IOException {
        startRenderer(false);
        findDevice();
        // The chooser is only needed to find the device; dismissing it lets the home page show the
        // device in its row.
        ShadowDialog.getLatestDialog().dismiss();
        explorer.openPath(FileExplorerActivity.HOME_PATH);
        Ui.idle();
        View home = row((RecyclerView) explorer.findViewById(R.id.homePageContentView), 2);
        assertEquals("Living room TV", ((TextView) home.findViewById(R.id.home_dlna_name)).getText().toString());

        // The same device's details are opened twice. The tip background must be visible the first
        // time and gone the second, so one showing counts as dismissed for that device. Only the
        // second pass taps row 1.
        for (int visibility : new int[]{View.VISIBLE, View.GONE}) {
            home.findViewById(R.id.home_dlna_row).performClick();
            Dialog details = ShadowDialog.getLatestDialog();
            assertTrue(details instanceof ConnectDeviceDialog);
            RecyclerView rows = details.findViewById(R.id.recyclerview_home_device_detail);
            assertEquals("Living room TV", ((TextView) row(rows, 0).findViewById(R.id.dialog_device_name_value)).getText().toString());
            assertEquals(visibility, row(rows, 2).findViewById(R.id.device_recom_bg).getVisibility());
            if (visibility == View.GONE) {
                row(rows, 1).performClick();
            }
            details.dismiss();
            Ui.idle();
        }
        // The tap on row 1 in the second pass must have started the media picker.
        Intent next = shadowOf(explorer).getNextStartedActivity();
        assertEquals(DlnaDeviceFileSelectActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void pickedVideoPlaysAndIsMarked() throws IOException {
        startRenderer(false);
        findDevice();
        ShadowDialog.getLatestDialog().dismiss();
        // The found device is the current device that openMediaPicker passes on.
        Activity picker = openMediaPicker();
        final View video = row((RecyclerView) picker.findViewById(R.id.file_select_list), 0);
        assertEquals("clip.mp4", ((TextView) video.findViewById(R.id.item_video_name)).getText().toString());
        video.performClick();
        // The "on" marker of a row is set only after playback succeeds, so waiting for it also
        // waits for the transfer.
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return video.findViewById(R.id.item_video_on).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(CLIP, new String(renderer.getPlayed(), "UTF-8"));
    }

    @Test
    public void notificationNamesThePlayer() throws IOException {
        startRenderer(false);
        findDevice();
        // Called directly, so the text comes from the current device and not from any flow. get(0)
        // relies on this being the only notification posted.
        DlnaNotifier.getInstance().showNotification();
        NotificationManager manager = (NotificationManager) explorer.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Living room TV is ready to play your videos, music and pictures.",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void noDeviceFoundSaysSo() throws IOException {
        // Binding a socket yields a free port, and try-with-resources closes it at once. The
        // search then goes to a port with nothing behind it.
        try (DatagramSocket nobody = new DatagramSocket()) {
            searchAt(nobody.getLocalPort());
        }
        RecyclerView devices = playTo();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        // Right after opening, the search is still running, so the spinner shows; it must give way
        // to the "no device" view once the wait ends.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.progress_device).getVisibility());
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return dialog.findViewById(R.id.no_device).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, dialog.findViewById(R.id.progress_device).getVisibility());
        assertEquals(0, devices.getAdapter().getItemCount());
    }

    @Test
    public void refusingDeviceLeavesNothingPlaying() throws IOException {
        // A refusing renderer is still found, but rejects the play request.
        startRenderer(true);
        row(findDevice(), 0).performClick();
        waitForToast();
        assertEquals("Could not play on the device", ShadowToast.getTextOfLatestToast());
        assertEquals(null, renderer.getPlayed());
        // Refusal leaves the device active but not connected, unlike a device that stopped
        // answering.
        DlnaDevice device = DlnaCore.getInstance().getCurrentDevice();
        assertFalse(device.isConnected());
        assertTrue(device.isActive());
    }

    @Test
    public void deviceThatLeftCannotPlayAndGoesInactive() throws IOException {
        startRenderer(false);
        findDevice();
        ShadowDialog.getLatestDialog().dismiss();
        Activity picker = openMediaPicker();
        // Stopping the renderer after it was found makes the next play fail. Nulling the field
        // keeps tearDown from stopping it a second time.
        renderer.stop();
        renderer = null;
        View video = row((RecyclerView) picker.findViewById(R.id.file_select_list), 0);
        video.performClick();
        waitForToast();
        assertEquals("Could not play on the device", ShadowToast.getTextOfLatestToast());
        // A failed play must leave the row's "on" marker hidden and mark the device inactive.
        assertEquals(View.GONE, video.findViewById(R.id.item_video_on).getVisibility());
        assertFalse(DlnaCore.getInstance().getCurrentDevice().isActive());
    }
}
