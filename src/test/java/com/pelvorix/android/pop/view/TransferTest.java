/*
 * Robolectric tests for file transfer. They cover the send page inside the explorer with its
 * grouped history, the picker that ticks files to send, a real send to a receiver over a local
 * socket, the receive screen's folder prompt and hotspot mode, the transfer settings, the byte
 * limit on the account name, interval selection in the music list, and HistoryManager's grouping
 * and new-file counts. Each test starts from an explorer built in setUp over the emulated external
 * storage, and write puts real files there for screens and records to point at. State moves
 * through HistoryManager records, AppSettings values and FileTransferSendActivity.pendingPaths,
 * which the picker fills and a finished send empties.
 */
package com.pelvorix.android.pop.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.common.FileRecord;
import app.common.HistoryManager;
import app.common.LocalFileEntry;
import app.common.MusicAdapter;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.app.filetransfer.ApkShareActivity;
import com.pelvorix.android.pop.app.filetransfer.FileTransferReceiveActivity;
import com.pelvorix.android.pop.app.filetransfer.FileTransferSendActivity;
import com.pelvorix.android.pop.app.filetransfer.FileTransferSettingActivity;
import com.pelvorix.android.pop.app.filetransfer.TransferFileSelectActivity;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.view.FileSendView;
import com.pelvorix.fs.FileEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TransferTest {

    /**
     * One day in milliseconds. The long literal makes the product 86,400,000 a long, so multiples
     * such as 2 * DAY are computed in long arithmetic too.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private File root;
    private FileExplorerActivity explorer;

    @Before
    public void setUp() {
        AppSettings.getInstance().markActivityTipShown();
        root = Environment.getExternalStorageDirectory();
        // Every test starts from this explorer, from which the transfer screens are opened.
        explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        Ui.idle();
    }

    /**
     * Creates any missing parent folders and writes the text as UTF-8, replacing an existing file.
     * The file is returned so its path can go into records and intents.
     */
    private File write(String path, String text) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return file;
    }

    /** The row at a position of a list, laid out tall enough to show every row. */
    private static View row(View parent, int listId, int position) {
        // A listId of 0 means the parent is the RecyclerView itself. findViewByPosition returns
        // only laid-out rows, so the list is laid out 3000 pixels tall first; a position with no
        // row gives null.
        RecyclerView list = listId == 0 ? (RecyclerView) parent : (RecyclerView) parent.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private String started() {
        Intent intent = shadowOf(explorer).getNextStartedActivity();
        // Each call consumes one started intent and returns the class name, or the action for an
        // implicit intent such as ACTION_VIEW.
        return intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    @Test
    public void senderPageShowsHistoryOpensRemovesAndLeadsOn() throws IOException {
        File received = write("FileTransfer/a.pdf", "alpha");
        File sent = write("DCIM/p.jpg", "picture");
        long now = System.currentTimeMillis();
        HistoryManager.getInstance().addRecord(new FileRecord(received.getPath(), now, "Peer", HistoryManager.TYPE_RECEIVED));
        // One record is received now and one sent two days earlier, so they fall into different
        // day groups.
        HistoryManager.getInstance().addRecord(new FileRecord(sent.getPath(), now - 2 * DAY, "Peer", HistoryManager.TYPE_SENT));

        shadowOf(explorer).clickMenuItem(R.string.sender_title);
        Ui.idle();
        assertTrue(explorer.getCurrentView() instanceof FileSendView);
        assertEquals("Send files", explorer.getTitle().toString());
        // The first visit opens the send screen.
        assertEquals(FileTransferSendActivity.class.getName(), started());
        View page = explorer.getCurrentView().getView();

        // Header with the new count of "Other", today's group open, the older one closed.
        View header = row(page, R.id.file_transfer_recyclerview, 0);
        TextView otherCount = ((ViewGroup) header).getChildAt(4).findViewById(R.id.category_new_count);
        assertEquals("1", otherCount.getText().toString());
        // Row 1 is today's group title, with its item count in parentheses, and row 2 is its file.
        assertTrue(((TextView) row(page, R.id.file_transfer_recyclerview, 1)
                .findViewById(R.id.file_transfer_group_name)).getText().toString().endsWith("(1)"));
        assertEquals("a.pdf", ((TextView) row(page, R.id.file_transfer_recyclerview, 2)
                .findViewById(R.id.tv_file_name)).getText().toString());
        // Row 3 is the older group's title; clicking it opens the group, so row 4 shows the sent
        // picture.
        row(page, R.id.file_transfer_recyclerview, 3).performClick();
        assertEquals("p.jpg", ((TextView) row(page, R.id.file_transfer_recyclerview, 4)
                .findViewById(R.id.tv_file_name)).getText().toString());

        row(page, R.id.file_transfer_recyclerview, 2).performClick();
        // Tapping a file row opens the file through an implicit view intent.
        assertEquals(Intent.ACTION_VIEW, started());

        // Long press selects; removing drops the record, not the file.
        row(page, R.id.file_transfer_recyclerview, 2).performLongClick();
        Ui.idle();
        // The title turns into the selection count while selection mode is on.
        assertEquals("1 selected", explorer.getTitle().toString());
        shadowOf(explorer).clickMenuItem(R.string.sender_remove_history);
        Ui.idle();
        assertFalse(explorer.getCurrentView().isSelectionMode());
        // Only the older group remains and the received file is still on disk. The sent picture
        // moves up to row 2, under its group title.
        assertEquals(1, HistoryManager.getInstance().getGroupedRecords().size());
        assertTrue(received.exists());
        assertEquals("p.jpg", ((TextView) row(page, R.id.file_transfer_recyclerview, 2)
                .findViewById(R.id.tv_file_name)).getText().toString());

        // The pictures page lists the picture sent; back returns to the history.
        ((ViewGroup) row(page, R.id.file_transfer_recyclerview, 0)).getChildAt(1).performClick();
        Ui.idle();
        assertEquals("filesend://2", explorer.getCurrentPath());
        assertEquals(View.VISIBLE, page.findViewById(R.id.file_send_classify_view).getVisibility());
        assertTrue(row(page, R.id.recyclerview_classify, 0) != null);
        explorer.onBackPressed();
        Ui.idle();
        assertEquals("filesend://", explorer.getCurrentPath());

        // Each of the three buttons at the bottom starts its own screen, checked through the
        // intents they fire in turn.
        page.findViewById(R.id.btn_send).performClick();
        assertEquals(TransferFileSelectActivity.class.getName(), started());
        page.findViewById(R.id.btn_receive).performClick();
        assertEquals(FileTransferReceiveActivity.class.getName(), started());
        page.findViewById(R.id.tv_no_install_es).performClick();
        assertEquals(ApkShareActivity.class.getName(), started());
        // ApkShareActivity, created on its own, starts a chooser intent as soon as it is created.
        Activity share = Robolectric.buildActivity(ApkShareActivity.class).create().get();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(share).getNextStartedActivity().getAction());
    }

    @Test
    public void pickerTicksFilesOfAStorageAndSendsThem() throws IOException {
        write("Pick/a.txt", "a");
        write("Pick/b.txt", "b");
        write("Pick/Sub/c.txt", "c");
        explorer.openPath(PathUtils.FILE_SEND_SCHEME);
        Ui.idle();
        explorer.getCurrentView().getView().findViewById(R.id.btn_send).performClick();
        // Opening the send page starts the send screen on the first visit. That intent is dropped
        // here, so the next one read is the picker's.
        shadowOf(explorer).getNextStartedActivity();
        TransferFileSelectActivity picker = Robolectric.buildActivity(TransferFileSelectActivity.class,
                shadowOf(explorer).getNextStartedActivity()).setup().get();
        TextView send = picker.findViewById(R.id.confirm_btn);
        // The send button shows the tick count and stays disabled at zero.
        assertEquals("Send (0)", send.getText().toString());
        assertFalse(send.isEnabled());

        // The first tab is the internal storage: into Pick, tick a.txt.
        RecyclerView list = (RecyclerView) picker.mCurrentFragment.getView().findViewById(R.id.file_select_list);
        Ui.idle();
        // Tapping a folder row's layout goes into the folder; tapping a file's checkbox ticks the
        // file.
        tapRow(list, "Pick", R.id.item_file_layout);
        tapRow(list, "a.txt", R.id.item_file_checkbox);
        assertEquals("Send (1)", send.getText().toString());
        shadowOf(picker).clickMenuItem(R.string.action_select_all);
        // Select all ticks every entry of Pick, namely a.txt, b.txt and the Sub folder, which
        // makes 3.
        assertEquals("Send (3)", send.getText().toString());
        // Back goes up a folder first; going into one clears the ticks.
        picker.onBackPressed();
        // Back from inside Pick returns to its parent folder instead of closing the picker.
        Ui.idle();
        tapRow(list, "Pick", R.id.item_file_layout);
        assertEquals("Send (0)", send.getText().toString());
        tapRow(list, "b.txt", R.id.item_file_checkbox);
        send.performClick();
        // Sending finishes the picker, starts the send screen and leaves only the absolute path of
        // b.txt in pendingPaths.
        assertTrue(picker.isFinishing());
        assertEquals(FileTransferSendActivity.class.getName(),
                shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Collections.singletonList(new File(root, "Pick/b.txt").getAbsolutePath()),
                FileTransferSendActivity.pendingPaths);

        // A fresh picker at its starting folder asks for confirmation on Back, and confirming
        // finishes it.
        picker = Robolectric.buildActivity(TransferFileSelectActivity.class).setup().get();
        picker.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        assertTrue(picker.isFinishing());
    }

    /** Taps a view of the row that shows the name. */
    private static void tapRow(RecyclerView list, String name, int viewId) {
        // Lays out each position in turn and compares the row's name text. It taps at the first
        // match, and a name that is not listed fails with a message.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, 0, i);
            if (name.equals(((TextView) row.findViewById(R.id.item_file_name)).getText().toString())) {
                row.findViewById(viewId).performClick();
                Ui.idle();
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    /** Senders look for receivers on 127.0.0.1, on a port free now. */
    private static int useLoopback() throws IOException {
        int port;
        // Binding port 0 lets the system pick a free port. The port is read and the probe closed,
        // so the receiver can bind to it.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        // The host and port are put into the app_settings preferences, where the transfer code
        // reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_settings", 0).edit()
                .putString("transfer_host", "127.0.0.1").putInt("transfer_port", port).apply();
        return port;
    }

    @Test
    public void sendsFilesAndFolderToTheReceiverWithBothHistories() throws IOException {
        useLoopback();
        AppSettings settings = AppSettings.getInstance();
        // With the prompt off and a fixed storage path, the receiver accepts files without showing
        // a dialog. The account name is what the sender will list.
        settings.setPromptReceivePath(false);
        settings.setTransferAccountName("Phone B");
        File inbox = new File(root, "Inbox");
        settings.setTransferStoragePath(inbox.getPath());
        ActivityController<FileTransferReceiveActivity> receiver =
                Robolectric.buildActivity(FileTransferReceiveActivity.class).setup();
        assertEquals("Phone B", ((TextView) receiver.get().findViewById(R.id.tv_user_name)).getText().toString());

        File doc = write("Out/a.txt", "alpha");
        File album = write("Out/Album/b.jpg", "picture").getParentFile();
        // Inbox already holds an a.txt, so the incoming a.txt must be saved as a (1).txt instead
        // of replacing it.
        write("Inbox/a.txt", "older");
        FileTransferSendActivity.start(explorer, Arrays.<FileEntry>asList(new LocalFileEntry(doc), new LocalFileEntry(album)));
        FileTransferSendActivity sender = Robolectric.buildActivity(FileTransferSendActivity.class,
                shadowOf(explorer).getNextStartedActivity()).setup().get();
        assertEquals("2 items to send", ((TextView) sender.findViewById(R.id.send_count)).getText().toString());
        ListView receivers = sender.findViewById(R.id.receiver_list);
        // Up to 20 rounds of Ui.idle give the receiver time to appear in the list before the
        // assertion.
        for (int i = 0; i < 20 && receivers.getCount() == 0; i++) {
            Ui.idle();
        }
        assertEquals("Phone B", receivers.getItemAtPosition(0));

        receivers.performItemClick(null, 0, 0);
        // The send is over once pendingPaths is empty, again waiting at most 20 rounds.
        for (int i = 0; i < 20 && !FileTransferSendActivity.pendingPaths.isEmpty(); i++) {
            Ui.idle();
        }
        assertEquals("2 items sent to Phone B", ((TextView) sender.findViewById(R.id.send_status)).getText().toString());
        assertEquals("alpha", read(new File(inbox, "a (1).txt")));
        assertEquals("picture", read(new File(inbox, "Album/b.jpg")));
        List<String> sent = new ArrayList<>();
        List<String> got = new ArrayList<>();
        // Both sides write to the same HistoryManager, so records are split by type. Sent records
        // keep the source paths and received ones the saved paths, and each folder is a single
        // record.
        for (List<FileRecord> group : HistoryManager.getInstance().getGroupedRecords().values()) {
            for (FileRecord record : group) {
                (record.transferType == HistoryManager.TYPE_SENT ? sent : got).add(record.path);
            }
        }
        assertEquals(new HashSet<>(Arrays.asList(doc.getPath(), album.getPath())), new HashSet<>(sent));
        assertEquals(new HashSet<>(Arrays.asList(new File(inbox, "a (1).txt").getPath(),
                new File(inbox, "Album").getPath())), new HashSet<>(got));

        // More files are picked in the file picker and wait with the others.
        sender.findViewById(R.id.btn_add_files).performClick();
        // The add button starts the picker for a result. The picker's confirm replaces
        // pendingPaths with its own choice, and delivering its result to the sender sets the count
        // to one.
        Intent pick = shadowOf(sender).getNextStartedActivityForResult().intent;
        TransferFileSelectActivity picker = Robolectric.buildActivity(TransferFileSelectActivity.class, pick).setup().get();
        RecyclerView list = (RecyclerView) picker.mCurrentFragment.getView().findViewById(R.id.file_select_list);
        Ui.idle();
        tapRow(list, "Out", R.id.item_file_layout);
        tapRow(list, "a.txt", R.id.item_file_checkbox);
        picker.findViewById(R.id.confirm_btn).performClick();
        assertEquals(Collections.singletonList(doc.getPath()), FileTransferSendActivity.pendingPaths);
        shadowOf(sender).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("1 item to send", ((TextView) sender.findViewById(R.id.send_count)).getText().toString());
        receiver.destroy();
    }

    private static String read(File file) throws IOException {
        // Reads a whole file as UTF-8, the encoding write uses.
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void receiveAsksForTheFolderThenListensOnTheHotspot() throws IOException {
        int port = useLoopback();
        // With LAN transfer off, the receiver works in hotspot mode. The prompt is still on, so
        // the folder dialog shows first and the receive area stays invisible until it is
        // confirmed.
        AppSettings.getInstance().setTransferViaLan(false);
        ActivityController<FileTransferReceiveActivity> controller =
                Robolectric.buildActivity(FileTransferReceiveActivity.class).setup();
        FileTransferReceiveActivity receive = controller.get();
        assertEquals(View.INVISIBLE, receive.findViewById(R.id.receive_container).getVisibility());
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView path = dialog.findViewById(R.id.tv_dir_path);
        assertEquals(AppSettings.getInstance().getTransferStoragePath(), path.getText().toString());
        // The chooser starts at the storage; tapping a folder goes in, OK takes it.
        new File(root, "Inbox").mkdirs();
        // Inbox is created before the chooser opens, so that it is listed.
        path.performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        ListView folders = chooser.findViewById(R.id.file_chooser_list);
        folders.performItemClick(null, indexOf(folders, "Inbox"), 0);
        chooser.findViewById(R.id.dialog_confirm).performClick();
        ((CheckBox) dialog.findViewById(R.id.recycle_prompt_checkbox)).setChecked(false);
        // With the checkbox unticked, confirming also turns the prompt off for later receives, as
        // shouldPromptReceivePath confirms.
        dialog.findViewById(R.id.dialog_confirm).performClick();
        Ui.idle();
        assertEquals(new File(root, "Inbox").getPath(), AppSettings.getInstance().getTransferStoragePath());
        assertFalse(AppSettings.getInstance().shouldPromptReceivePath());
        assertEquals(View.VISIBLE, receive.findViewById(R.id.receive_container).getVisibility());

        // Hotspot mode: the server starts once the hotspot is up.
        receive.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 12));
        // The hotspot state broadcasts are sent by hand. After the first, the address line shows
        // the creating message; after the second, the server is up, which the plain socket connect
        // to the chosen port proves, because a refused connection would throw.
        Ui.idle();
        assertEquals("Creating a hotspot…", ((TextView) receive.findViewById(R.id.tv_current_net_address)).getText().toString());
        receive.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 13));
        Ui.idle();
        new Socket("127.0.0.1", port).close();
        // The hotspot name prefix is expected to be four characters long.
        assertEquals(4, AppSettings.getInstance().getApSsidPrefix().length());
        controller.destroy();
    }

    private static int indexOf(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Items may be FileEntry objects, compared by name, or plain values compared with
            // equals. An absent name fails with a message.
            if (name.equals(item instanceof FileEntry ? ((FileEntry) item).getName() : item)) {
                return i;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    @Test
    public void settingsRenameSetTheFolderAndKeepLanOn() {
        explorer.openPath(PathUtils.FILE_SEND_SCHEME);
        Ui.idle();
        // The send page's first-visit launch is discarded, so the next intent is the settings
        // screen's.
        shadowOf(explorer).getNextStartedActivity();
        shadowOf(explorer).clickMenuItem(R.string.sender_setting_title);
        FileTransferSettingActivity setting = Robolectric.buildActivity(FileTransferSettingActivity.class,
                shadowOf(explorer).getNextStartedActivity()).setup().get();
        assertEquals("Transfer settings", setting.getTitle().toString());
        setting.findViewById(R.id.setting_rename).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.edit_text_account);
        // close_btn empties the field, so the following confirm meets the empty-name toast.
        dialog.findViewById(R.id.close_btn).performClick();
        dialog.findViewById(R.id.dialog_confirm).performClick();
        assertEquals("Enter a name", ShadowToast.getTextOfLatestToast());
        name.setText("Tablet");
        dialog.findViewById(R.id.dialog_confirm).performClick();
        // A valid name closes the dialog and is shown both in the settings and on the screen.
        assertFalse(dialog.isShowing());
        assertEquals("Tablet", AppSettings.getInstance().getTransferAccountName());
        assertEquals("Tablet", ((TextView) setting.findViewById(R.id.file_transfer_account)).getText().toString());

        new File(root, "Received").mkdirs();
        setting.findViewById(R.id.setting_storage_path_modify).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        ListView folders = chooser.findViewById(R.id.file_chooser_list);
        // The chooser lists folders under the storage; tapping one and confirming stores its path
        // as the receive folder.
        folders.performItemClick(null, indexOf(folders, "Received"), 0);
        chooser.findViewById(R.id.dialog_confirm).performClick();
        assertEquals(new File(root, "Received").getPath(), AppSettings.getInstance().getTransferStoragePath());

        // From Android 7.1 on, transfer over the current network cannot be turned off.
        CheckBox lan = setting.findViewById(R.id.switchWidget_transfer_via_LAN);
        // Clicking the switch leaves it checked and the setting on, and a dialog is shown instead.
        lan.performClick();
        assertTrue(lan.isChecked());
        assertTrue(AppSettings.getInstance().isTransferViaLan());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void accountNameTakesAtMost18Bytes() {
        FileTransferSettingActivity setting = Robolectric.buildActivity(FileTransferSettingActivity.class).setup().get();
        setting.findViewById(R.id.setting_rename).performClick();
        EditText name = ShadowDialog.getLatestDialog().findViewById(R.id.edit_text_account);
        // Each ASCII letter is one byte, so the 26 letters are cut to 18.
        name.setText("abcdefghijklmnopqrstuvwxyz");
        assertEquals("abcdefghijklmnopqr", name.getText().toString());
        // Appending past the limit is refused as a whole with a toast, leaving the text as it was.
        name.append("s");
        assertEquals("abcdefghijklmnopqr", name.getText().toString());
        assertEquals("The name is too long", ShadowToast.getTextOfLatestToast());
        // Three bytes a character: six fit, the seventh is cut.
        name.setText("\u6587\u4ef6\u4f20\u8f93\u52a9\u624b\u5feb");
        // Six of these characters take 6 × 3 = 18 bytes and fit; a seventh would make 21.
        assertEquals("\u6587\u4ef6\u4f20\u8f93\u52a9\u624b", name.getText().toString());
        // 16 ASCII bytes plus one three-byte character would make 19, so that character is refused
        // whole and never split.
        name.setText("abcdefghijklmnop");
        name.append("\u6587");
        assertEquals("abcdefghijklmnop", name.getText().toString());
    }

    @Test
    public void intervalSelectionFillsTheGapsBetweenTicks() throws IOException {
        for (String name : new String[]{"a", "b", "c", "d", "e"}) {
            write("Music/" + name + ".mp3", name);
        }
        // The adapter lists the five mp3 files written under Music.
        MusicAdapter adapter = new MusicAdapter(explorer, null);
        Ui.idle();
        assertEquals(5, adapter.getItemCount());
        // Positions 1 and 2 are adjacent, so there is no gap and interval selection stays off.
        assertFalse(adapter.canSelectInterval());
        adapter.select(adapter.getItem(1));
        adapter.select(adapter.getItem(2));
        assertFalse(adapter.canSelectInterval());
        // Ticking position 4 leaves position 3 between two ticks, which turns interval selection
        // on.
        adapter.select(adapter.getItem(4));
        assertTrue(adapter.canSelectInterval());
        // Filling the gap selects 1, 2, 3 and 4, four in all, while position 0 stays out. No gap
        // is left, so interval selection is off again.
        adapter.selectInterval();
        assertEquals(4, adapter.getSelectedCount());
        assertFalse(adapter.isSelected(adapter.getItem(0)));
        assertFalse(adapter.canSelectInterval());
    }

    @Test
    public void historyIsGroupedByDayNewestFirstAndCountsNewFilesByCategory() throws ParseException {
        HistoryManager history = HistoryManager.getInstance();
        // SimpleDateFormat parses in the default time zone, so today falls one hour after that
        // day's local midnight. Every record is at most two minutes later or one day earlier, so
        // each stays within its own day.
        long today = new SimpleDateFormat("yyyy-MM-dd").parse("2024-05-02").getTime() + 3600000L;
        File folder = new File(root, "Got");
        folder.mkdirs();
        history.addRecord(new FileRecord("/x/app.apk", today - DAY, "A", HistoryManager.TYPE_RECEIVED));
        history.addRecord(new FileRecord("/x/song.mp3", today, "A", HistoryManager.TYPE_RECEIVED));
        history.addRecord(new FileRecord(folder.getPath(), today + 60000, "B", HistoryManager.TYPE_RECEIVED));
        history.addRecord(new FileRecord("/x/photo.jpg", today + 120000, "B", HistoryManager.TYPE_SENT));
        Map<String, List<FileRecord>> groups = history.getGroupedRecords();
        // Keys are the day plus an index, newest day first with index 0. Today's group holds its
        // three records with the latest one, the sent photo, first.
        assertEquals(Arrays.asList("2024-05-02_0", "2024-05-01_1"), new ArrayList<>(groups.keySet()));
        assertEquals("/x/photo.jpg", groups.get("2024-05-02_0").get(0).path);
        assertEquals(3, groups.get("2024-05-02_0").size());

        Map<Integer, Long> since = new HashMap<>();
        // Every category counts items received after a cutoff two days back, except category 3,
        // whose cutoff is today, the song's own time.
        for (int category = 1; category <= 5; category++) {
            since.put(category, today - 2 * DAY);
        }
        since.put(3, today);
        Map<Integer, Integer> counts = history.getNewFileCounts(since);
        // The picture was sent, the song came before its category was opened.
        assertEquals(Arrays.asList(1, 0, 0, 0, 1), new ArrayList<>(counts.values()));
        // getRecords(1) returns the records of category 1, here only the apk.
        assertEquals(1, history.getRecords(1).size());
        assertEquals("/x/app.apk", history.getRecords(1).get(0).path);
    }
}
