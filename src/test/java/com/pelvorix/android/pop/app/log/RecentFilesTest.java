/*
 * Drives the explorer's recent-files log end to end under Robolectric, along with the jobs,
 * floating bubble and daily report that feed or open it. setUp writes four files into emulated
 * external storage with staggered modification times. Each test then builds an activity and pumps
 * the main looper until background work has settled. Shared helpers lay out a RecyclerView so its
 * children exist, reduce each row to a file name or a "# "-prefixed header text, and click rows by
 * name. The AppSettings, AppSettings2 and GuideSettings singletons carry state from one step of a
 * test to the next.
 */
package com.pelvorix.android.pop.app.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import app.common.DailyReportBuilderAccess;
import app.common.DailyReportResult;
import app.common.FileQuery;
import app.common.FileGroup;
import app.common.FileSearcher;
import app.common.GuideSettings;
import app.common.NewFileNotifySource;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.AppSettings2;
import com.pelvorix.android.pop.app.PopPreferenceActivity;
import com.pelvorix.android.pop.app.analysis.daily.DailyReportActivity;
import com.pelvorix.android.pop.app.analysis.daily.DailyReportManager;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.scanner.job.ESMediaContentJob;
import com.pelvorix.android.scanner.job.ESMediaStoreContentJob;
import com.pelvorix.android.ui.dialog.ButtonDialog;
import com.pelvorix.android.ui.floatingwindows.FloatViewManager;
import com.pelvorix.android.ui.floatingwindows.FloatingWindowConstants;
import com.pelvorix.android.view.LogPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class RecentFilesTest {

    /**
     * Emulated external storage directory under which every test file is written; set in setUp
     * before any write.
     */
    private File root;
    /**
     * The activity most recently built by start; page() and the row helpers read it, so start must
     * run before them.
     */
    private FileExplorerActivity explorer;

    @Before
    public void setUp() throws IOException {
        root = Environment.getExternalStorageDirectory();
        // The four files are 60, 50, 40 and 30 seconds old, so notes.txt is newest and old.jpg
        // oldest, which the home ordering assertion relies on.
        write("DCIM/Camera/old.jpg", 10, System.currentTimeMillis() - 60_000);
        write("Download/tool.apk", 20, System.currentTimeMillis() - 50_000);
        // An APK under Android/data/<package>/ gives the apk-source filter a second source besides
        // Downloads.
        write("Android/data/com.example.store/files/game.apk", 30, System.currentTimeMillis() - 40_000);
        write("Docs/notes.txt", 40, System.currentTimeMillis() - 30_000);
    }

    /**
     * Creates a zero-filled file of size bytes, making missing parent folders, and stamps its
     * modification time; returns the file so callers can record or register it.
     */
    private File write(String name, int size, long time) throws IOException {
        File file = new File(root, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        // Stamped after the stream is closed, because writing the bytes would otherwise leave the
        // current time as the modification time.
        file.setLastModified(time);
        return file;
    }

    /**
     * Runs 20 rounds of main-looper idling with 20 ms sleeps (about 400 ms), so work finishing on
     * background threads can post back and be run. A final idle drains anything posted during the
     * last sleep; an interrupt ends the wait early without it.
     */
    private static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private FileExplorerActivity start(Intent intent) {
        // setup() takes the activity through create, start and resume; the following idle lets the
        // asynchronous loads fill the page.
        explorer = Robolectric.buildActivity(FileExplorerActivity.class, intent).setup().get();
        idle();
        return explorer;
    }

    /**
     * The view of the explorer's current page, for example the log page after openLogFromHome.
     */
    private View page() {
        return explorer.getCurrentView().getView();
    }

    /** The texts of the log's rows: group titles and file names. */
    private List<String> rows(RecyclerView list) {
        // A RecyclerView has no children until a layout pass, so it is measured and laid out in a
        // fixed 480 × 4000 box; only rows that fit in that box are counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.file_name);
            // A row with a file_name view yields that text; a bare TextView is a group header and
            // gets "# "; anything else counts as "slot", so each child adds one entry and indices
            // match child positions.
            texts.add(name != null ? name.getText().toString()
                    : row instanceof TextView ? "# " + ((TextView) row).getText() : "slot");
        }
        return texts;
    }

    private List<String> logRows() {
        return rows((RecyclerView) page().findViewById(R.id.log_lst));
    }

    private void openLogFromHome() {
        RecyclerView home = explorer.findViewById(R.id.homePageContentView);
        // Called only to lay the home list out so that position 3, the log section, has a view
        // whose header title can be clicked.
        rows(home);
        home.getLayoutManager().findViewByPosition(3).findViewById(R.id.log_header_title).performClick();
        idle();
    }

    /**
     * Clicks the first laid-out row whose file_name text equals name and fails the test if none
     * matches; logRows runs first only for its layout side effect.
     */
    private void tapRow(String name) {
        RecyclerView list = page().findViewById(R.id.log_lst);
        logRows();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.file_name);
            if (text != null && name.equals(text.getText().toString())) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    @Test
    public void homeLogListsNewFilesAndItsTitleOpensTheLogPage() throws IOException {
        start(new Intent());
        List<String> home = rows((RecyclerView) explorer.findViewById(R.id.homePageContentView));
        assertTrue(home.toString(), home.containsAll(java.util.Arrays.asList("notes.txt", "game.apk", "tool.apk", "old.jpg")));
        assertTrue(home.indexOf("notes.txt") < home.indexOf("old.jpg"));

        // Written after the home page loaded, so the log page is expected to report it as the
        // single new file.
        write("Download/new.pdf", 5, System.currentTimeMillis());
        openLogFromHome();
        assertTrue(explorer.getCurrentView() instanceof LogPage);
        List<String> log = logRows();
        // Row 0 is the Downloads header and row 1 its newest file.
        assertEquals("new.pdf", log.get(1));
        assertTrue(log.get(0), log.get(0).startsWith("# Downloads"));
        // The Camera header is expected to end with the relative time span for now at day
        // resolution.
        assertTrue(log.contains("# Camera · " + android.text.format.DateUtils.getRelativeTimeSpanString(
                System.currentTimeMillis(), System.currentTimeMillis(), android.text.format.DateUtils.DAY_IN_MILLIS)));
        TextView toast = page().findViewById(R.id.log_toast);
        assertEquals("1 new file", toast.getText().toString());
        // With a plain launch intent the top bar stays hidden; it appears only for float and
        // notification launches.
        assertEquals(View.GONE, page().findViewById(R.id.log_top).getVisibility());

        tapRow("new.pdf");
        // Tapping a file row is expected to start an ACTION_VIEW intent whose data ends with the
        // file name.
        Intent view = shadowOf(explorer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().toString().endsWith("new.pdf"));
    }

    @Test
    public void hidingTheHomeLogEmptiesItsSection() {
        start(new Intent());
        AppSettings.getInstance().putBoolean("show_home_log", false);
        // refresh(true) rebuilds the home content so the changed setting takes effect without
        // restarting the activity.
        explorer.getCurrentView().refresh(true);
        idle();
        RecyclerView home = explorer.findViewById(R.id.homePageContentView);
        // The storage tiles, the categories, the player row and the log header.
        assertEquals(4, home.getAdapter().getItemCount());
    }

    /** The check boxes of a filter dialog. */
    private static ViewGroup choices(ButtonDialog dialog) {
        // Follows dialog_content, its first child (the scroll container) and that container's
        // first child, the group holding one check box per choice; every filter test depends on
        // this nesting.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.dialog_content)).getChildAt(0);
        return (ViewGroup) scroll.getChildAt(0);
    }

    @Test
    public void filtersByTypeAndApkSourceWithOneTimeReminders() {
        start(new Intent());
        openLogFromHome();
        page().findViewById(R.id.ll_file_type_choose_content).performClick();
        ButtonDialog dialog = (ButtonDialog) ShadowDialog.getLatestDialog();
        // Choice 0 is expected to be Pictures, leaving only the Camera header and old.jpg.
        choices(dialog).getChildAt(0).performClick();
        dialog.findViewById(R.id.dialog_confirm).performClick();
        idle();
        assertEquals(2, logRows().size());
        assertEquals("old.jpg", logRows().get(1));
        assertEquals("Pictures", ((TextView) page().findViewById(R.id.tv_file_name_catgory)).getText().toString());
        // Applying the first type filter brings a one-time reminder dialog; confirming it turns on
        // new-file notifications and marks the reminder as shown.
        ButtonDialog reminder = (ButtonDialog) ShadowDialog.getLatestDialog();
        assertTrue(reminder.isShowing());
        reminder.findViewById(R.id.dialog_confirm).performClick();
        assertTrue(AppSettings.getInstance().getBoolean(AppSettings.KEY_NEW_FILE_NOTIFICATION, false));
        assertTrue(AppSettings2.getInstance().getBoolean("key_log_set_new_file_reminder_alert", false));

        page().findViewById(R.id.ll_apk_from_choose_content).performClick();
        dialog = (ButtonDialog) ShadowDialog.getLatestDialog();
        ViewGroup boxes = choices(dialog);
        List<String> sources = new ArrayList<>();
        for (int i = 0; i < boxes.getChildCount(); i++) {
            sources.add(((CheckBox) boxes.getChildAt(i)).getText().toString());
        }
        // Sources are listed with the package folder first and Downloads second, so index 1
        // selects Downloads and leaves tool.apk under its header.
        assertEquals(java.util.Arrays.asList("com.example.store", "Downloads"), sources);
        boxes.getChildAt(1).performClick();
        dialog.findViewById(R.id.dialog_confirm).performClick();
        idle();
        List<String> log = logRows();
        assertEquals(2, log.size());
        assertEquals("tool.apk", log.get(1));
        assertEquals("Downloads", ((TextView) page().findViewById(R.id.tv_apk_from_catgory)).getText().toString());
        assertTrue(AppSettings2.getInstance().getBoolean("key_log_set_apk_from_reminder_alert", false));

        // The reminders show once: a second filter brings none.
        ButtonDialog apkReminder = (ButtonDialog) ShadowDialog.getLatestDialog();
        // Dismissed so the later check sees only dialogs raised by the second filter; with the
        // reminder flags already set, confirming again must leave no dialog showing.
        apkReminder.dismiss();
        page().findViewById(R.id.ll_file_type_choose_content).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void topBarOpensNewFileSettingsAndShowsAtMostTwicePerSource() {
        Application app = RuntimeEnvironment.getApplication();
        // Three launches from the floating window: the bar shows on the first two and is gone on
        // the third, since each source shows it at most twice.
        int[] expected = {View.VISIBLE, View.VISIBLE, View.GONE};
        for (int shown : expected) {
            start(FileExplorerActivity.logIntent(app, FloatingWindowConstants.INPUT_FLOAT));
            assertEquals(shown, page().findViewById(R.id.log_top).getVisibility());
        }
        // The notification source keeps its own count, so its first launch shows the bar again
        // with notification-specific text.
        start(FileExplorerActivity.logIntent(app, NewFileNotifySource.INPUT_NOTIFICATION));
        assertEquals(View.VISIBLE, page().findViewById(R.id.log_top).getVisibility());
        assertEquals(app.getString(R.string.log_top_txt_msg_notification),
                ((TextView) page().findViewById(R.id.tv_first)).getText().toString());
        // Closing sets only the notification bar's flag; the float bar's flag stays clear.
        page().findViewById(R.id.btn_close).performClick();
        assertTrue(AppSettings2.getInstance().isNotificationTopBarClosed());
        assertFalse(AppSettings2.getInstance().isFloatTopBarClosed());

        // Clears the float bar's closed flag and resets its show count in the app_settings2
        // preference file, so the next float launch shows the bar again.
        AppSettings2.getInstance().putBoolean("float_top_bar_closed", false);
        app.getSharedPreferences("app_settings2", 0).edit().putInt("float_top_bar_shows", 0).commit();
        start(FileExplorerActivity.logIntent(app, FloatingWindowConstants.INPUT_FLOAT));
        // The analyze button opens the preference screen at the new-file settings category and
        // also marks the float bar closed.
        page().findViewById(R.id.btn_analyze).performClick();
        Intent settings = shadowOf(explorer).getNextStartedActivity();
        assertEquals(PopPreferenceActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("preference_new_file_settings_category", settings.getStringExtra("category"));
        assertTrue(AppSettings2.getInstance().isFloatTopBarClosed());

        PopPreferenceActivity prefs = Robolectric.buildActivity(PopPreferenceActivity.class, settings).setup().get();
        ViewGroup list = (ViewGroup) ((ViewGroup) prefs.findViewById(android.R.id.content)).getChildAt(0);
        // That category is expected to hold two entries; clicking the second turns new-file
        // notifications on.
        assertEquals(2, list.getChildCount());
        list.getChildAt(1).performClick();
        assertTrue(AppSettings.getInstance().getBoolean(AppSettings.KEY_NEW_FILE_NOTIFICATION, false));
    }

    @Test
    public void clearingTheLogEmptiesIt() {
        start(new Intent());
        openLogFromHome();
        // The clear menu item asks for confirmation; after confirming, the empty-state view
        // log_emp must be visible.
        shadowOf(explorer).clickMenuItem(R.string.log_clear);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        idle();
        assertEquals(View.VISIBLE, page().findViewById(R.id.log_emp).getVisibility());
    }

    private static JobParameters params(Uri... uris) {
        JobParameters params = mock(JobParameters.class);
        // With no URIs the mock returns null rather than an empty array, so the job sees no
        // specific changed items.
        when(params.getTriggeredContentUris()).thenReturn(uris.length == 0 ? null : uris);
        return params;
    }

    @Test
    public void mediaJobRecordsNewFilesNotifiesAndShowsTheBubble() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        ESMediaContentJob.schedule(app);
        assertTrue(ESMediaContentJob.isScheduled(app));
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Application.JOB_SCHEDULER_SERVICE);
        assertEquals(ESMediaContentJob.OBSERVED_URI, scheduler.getAllPendingJobs().get(0).getTriggerContentUris()[0].getUri());
        // Scanning first indexes the setup files, so song.mp3, written afterwards, is the only new
        // file the job can find.
        FileSearcher.getInstance().scan();
        write("Download/song.mp3", 7, System.currentTimeMillis());
        // The notification setting, the file-notify guide and the overlay permission are all
        // enabled so the job can both notify and show the bubble.
        AppSettings.getInstance().putBoolean(AppSettings.KEY_NEW_FILE_NOTIFICATION, true);
        GuideSettings.getInstance().setFileNotifyEnabled(true);
        ShadowSettings.setCanDrawOverlays(true);

        // Run with no trigger URIs; it must post a "1 new file" notification whose intent carries
        // input=notification and must show the floating view.
        Robolectric.setupService(ESMediaContentJob.class).onStartJob(params());
        idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        assertEquals("1 new file", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentTitle().toString());
        Intent open = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals("notification", open.getStringExtra("input"));
        assertTrue(FloatViewManager.isShowing());
        assertTrue(AppSettings2.getInstance().getBoolean("FLOAT_VIEW_POP_SHOWN", false));
        // cancel removes the pending job, after which isScheduled reports false.
        ESMediaContentJob.cancel(app);
        assertFalse(ESMediaContentJob.isScheduled(app));
    }

    /** The media store, holding one picture added at 1,700,000,000 s. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Set by the test before the provider is registered; query reads it on every call.
         */
        static File photo;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers every query with one row, the photo's path and the fixed time, in the
            // caller's projection order; the projection must name exactly two columns, since
            // MatrixCursor rejects a row of a different length.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{photo.getAbsolutePath(), 1_700_000_000L});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void storeJobRecordsTheChangedItems() throws IOException {
        // The file's modification time is 0, so any other time in the index can only come from the
        // provider's row.
        MediaProvider.photo = write("DCIM/Camera/new.jpg", 9, 0);
        // Registered under the MediaStore authority so the store job's queries reach
        // MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        Application app = RuntimeEnvironment.getApplication();
        ESMediaStoreContentJob.schedule(app, false);
        assertTrue(ESMediaStoreContentJob.isScheduled(app));

        // Triggered by image item 7; the provider answers with new.jpg whatever the id.
        Robolectric.setupService(ESMediaStoreContentJob.class)
                .onStartJob(params(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
        idle();
        FileQuery query = new FileQuery();
        query.addCategory(FileQuery.IMAGE);
        // The provider's 1,700,000,000 s comes back as 1,700,000,000,000 ms, so the job multiplies
        // the stored seconds by 1000.
        assertEquals(1_700_000_000_000L, FileSearcher.getInstance().query(query).get(0).getTime());
        // The job remains scheduled after it runs, so it keeps observing later changes.
        assertTrue(ESMediaStoreContentJob.isScheduled(app));
    }

    @Test
    public void bubbleTapOpensTheLogAndADragSnapsToASide() throws IOException {
        GuideSettings.getInstance().setFileNotifyEnabled(true);
        ShadowSettings.setCanDrawOverlays(true);
        // The shadow window manager's first added view is taken as the bubble.
        FloatViewManager.show(2);
        View bubble = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(Application.WINDOW_SERVICE))).getViews().get(0);
        // Dropped at x = 90 of 320, the bubble slides to the left side.
        bubble.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The drag runs from (10, 10) to (100, 300) and is released at the same point.
        bubble.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(0, 400, MotionEvent.ACTION_UP, 100, 300, 0));
        // Five seconds of looper time let any snap animation and position save posted to the main
        // looper run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        // Saved as "x_y": x has snapped to 0, and y equals the vertical drag of 300 − 10 = 290.
        assertTrue(AppSettings2.getInstance().getString("key_float_view_position", "").equals("0_290"));

        bubble.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Down and up at the same point count as a tap: it starts the log with input set to the
        // float source and hides the bubble.
        bubble.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FloatingWindowConstants.INPUT_FLOAT, open.getStringExtra("input"));
        assertFalse(FloatViewManager.isShowing());
    }

    @Test
    public void dailyReportNotifiesAndListsYesterdaysFilesByGroup() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // previousDay gives yesterday's start and end in milliseconds; adding one hour keeps the
        // timestamp inside that range.
        long yesterday = DailyReportBuilderAccess.previousDay(Calendar.getInstance())[0] + 3_600_000L;
        FileSearcher.getInstance().record(new File(root, "DCIM/Camera/old.jpg"), yesterday);
        FileSearcher.getInstance().record(new File(root, "Docs/notes.txt"), yesterday);

        // show posts the report notification whose content intent opens DailyReportActivity.
        DailyReportManager.getInstance().init(app).scene.show();
        NotificationManager manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        Intent open = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(DailyReportActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(DailyReportManager.getInstance().isEnabled());

        DailyReportActivity report = Robolectric.buildActivity(DailyReportActivity.class, open).setup().get();
        idle();
        // Two files in two folders give two collapsed group rows.
        List<String> groups = rows((RecyclerView) report.findViewById(R.id.daily_report_list));
        assertEquals(2, groups.size());
        RecyclerView list = report.findViewById(R.id.daily_report_list);
        // Expanding the first group adds its one file row, so the list grows to three rows.
        list.getChildAt(0).performClick();
        assertEquals(3, rows(list).size());
    }

    @Test
    public void yesterdayIsTheDayBeforeEvenAtAWeeksStart() {
        for (Locale locale : new Locale[]{Locale.US, Locale.GERMANY}) {
            Calendar sunday = Calendar.getInstance(locale);
            // Each locale is set to the first day of its own week (Sunday in the US, Monday in
            // Germany) at 00:37:12, so the previous day lies in the prior week.
            sunday.set(2025, Calendar.DECEMBER, locale == Locale.US ? 14 : 15, 0, 37, 12);
            long[] range = DailyReportBuilderAccess.previousDay(sunday);
            Calendar start = Calendar.getInstance(locale);
            start.setTimeInMillis(range[0]);
            assertEquals(locale == Locale.US ? 13 : 14, start.get(Calendar.DAY_OF_MONTH));
            // Hour, minute and second summing to 0 means the range starts exactly at midnight.
            assertEquals(0, start.get(Calendar.HOUR_OF_DAY) + start.get(Calendar.MINUTE) + start.get(Calendar.SECOND));
            // The range must span exactly 24 × 3600_000 = 86,400,000 ms.
            assertEquals(24 * 3600_000L, range[1] - range[0]);
        }
    }

    @Test
    public void reportKeepsTheFiveLargestGroupsAndFoldsTheRestIntoOthers() throws IOException {
        long yesterday = DailyReportBuilderAccess.previousDay(Calendar.getInstance())[0] + 1000;
        for (int i = 1; i <= 7; i++) {
            // Seven folders each hold one file of 100 to 700 bytes, all recorded as added
            // yesterday.
            FileSearcher.getInstance().record(write("Folder" + i + "/f.bin", i * 100, 0), yesterday);
        }
        DailyReportResult result = DailyReportBuilderAccess.build();
        List<FileGroup> groups = result.getGroups();
        // The five largest folders plus Others: Folder7 (700 bytes) leads, and Others folds
        // Folder1 and Folder2 into 100 + 200 = 300 bytes across two paths.
        assertEquals(6, groups.size());
        assertEquals("Folder7", groups.get(0).name);
        assertEquals("Others", groups.get(5).name);
        assertEquals(300, groups.get(5).size);
        assertEquals(2, groups.get(5).paths.size());
        float sum = 0;
        for (float p : result.percents) {
            sum += p;
        }
        // The percentages of all six groups must total 100 within 0.01.
        assertEquals(100, sum, 0.01);
    }
}
