/*
 * Tests the splash screen's open-screen ad. A local ConfigServer serves an ad list and a poster
 * image, MessageBoxManager loads the list as a previous run would have, and NewSplashActivity is
 * launched from the app's launch intent to show the ad or move straight on to the explorer. setUp
 * makes each run look like a returning user with storage permission, and tearDown stops the
 * server. The last test calls SplashAdController.pickAd directly with fixed clocks, install times
 * and launch counts.
 */
package com.pelvorix.android.pop.app.openscreenad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import app.common.ConfigTypes;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.config.ConfigServer;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.AppSettings2;
import com.pelvorix.android.pop.app.messagebox.MessageBoxManager;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.permission.runtime.PermissionChecker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class OpenScreenAdTest {

    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private ConfigServer server;

    @Before
    public void setUp() throws Exception {
        // A later run: agreed, allowed and started once before.
        AppSettings2.getInstance().setPrivacyAgreed(true);
        // One earlier launch is counted, so the splash treats this run as a later launch.
        AppSettings2.getInstance().increaseLaunchCount();
        shadowOf(app).grantPermissions(PermissionChecker.STORAGE_PERMISSIONS);
        server = new ConfigServer();
        // The poster PNG from the app's resources is served as /ad.png, giving the ad a real image
        // to decode.
        server.put("/ad.png", Files.readAllBytes(Paths.get("src/main/res/drawable-nodpi/poster_noad.png")));
        AppSettings.getInstance().putString("config_url", server.getUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 200 rounds, idling the main looper and sleeping 20 ms each (about 4 s at most),
     * then asserts the condition so a timeout fails the test; RemoteConfigTest uses it too.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The previous run fetched this ad config. */
    private void serveAds(String ads) throws Exception {
        server.put("/open_screen_ad", "{\"ads\": [" + ads + "]}");
        MessageBoxManager.getInstance().refresh();
        // A non-null loader status means the open-screen ad fetch has finished, whatever its
        // outcome.
        waitFor(() -> MessageBoxManager.getInstance().getLoader(ConfigTypes.OPEN_SCREEN_AD).getStatus() != null);
    }

    private Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(NewSplashActivity.class, intent).setup().get();
    }

    private Intent nextActivity(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // A start may come from the splash activity or from the application context, so both
        // shadows are checked.
        return intent == null ? shadowOf(app).getNextStartedActivity() : intent;
    }

    @Test
    public void adShowsWithCountdownSkipAndTapThenTheExplorer() throws Exception {
        serveAds("{\"source_url\": \"" + server.getUrl() + "/ad.png\", \"action_url\": \""
                + server.getUrl() + "/offer\", \"id\": \"a1\", \"channel\": \"c1\"}");
        final Activity splash = launch();
        // 0 is View.VISIBLE and 8 is View.GONE: the ad label shows at once, while the skip button
        // appears only after two seconds.
        assertEquals(0, splash.findViewById(R.id.ad_flag_tv).getVisibility());
        waitFor(() -> ((ImageView) splash.findViewById(R.id.ad_show_img)).getDrawable() instanceof BitmapDrawable);
        assertEquals(8, splash.findViewById(R.id.splash_skip_btn).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, splash.findViewById(R.id.splash_skip_btn).getVisibility());

        splash.findViewById(R.id.ad_show_img).performClick();
        // Tapping the poster opens its action_url in a viewer.
        Intent view = nextActivity(splash);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(server.getUrl() + "/offer", view.getDataString());

        // Three more seconds run out the countdown, which starts the explorer and finishes the
        // splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(FileExplorerActivity.class.getName(), nextActivity(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void noAdToShowGoesStraightOn() throws Exception {
        // The only ad's end date has passed, so nothing is shown; the label stays GONE and the
        // explorer starts within half a second.
        serveAds("{\"source_url\": \"" + server.getUrl() + "/ad.png\", \"end_date\": \"2020-01-31\"}");
        Activity splash = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(8, splash.findViewById(R.id.ad_flag_tv).getVisibility());
        assertEquals(FileExplorerActivity.class.getName(), nextActivity(splash).getComponent().getClassName());
    }

    @Test
    public void adRulesDatesProtectTimeAndInterval() throws Exception {
        AdConfig config = new AdConfig();
        // protect_time 48 and interval_count 3 hold for every ad; the list has a closed ad, one
        // with a date window, one with an unparsable start date and an unrestricted one.
        config.parseJson(new JSONObject("{\"protect_time\": 48, \"interval_count\": 3, \"ads\": ["
                + "{\"id\": \"closed\", \"ad_open\": false},"
                + "{\"id\": \"june\", \"start_date\": \"2030-06-01\", \"end_date\": \"2030-06-30\"},"
                + "{\"id\": \"bad\", \"start_date\": \"June\"},"
                + "{\"id\": \"any\"}]}"));
        long june30 = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2030-06-30 23:59").getTime();
        // Installed three days (72 h) earlier, past the 48-hour protection.
        long installed = june30 - 3 * DAY;

        // At the last minute of its window "june" is picked; "closed" comes first in the list but
        // is skipped.
        assertEquals("june", SplashAdController.pickAd(config, june30, installed, 10, -1).id);
        // A day after the window ends, only "any" qualifies; "bad" is skipped as well.
        assertEquals("any", SplashAdController.pickAd(config, june30 + DAY, installed, 10, -1).id);
        // New users are spared for protect_time hours.
        assertNull(SplashAdController.pickAd(config, installed + 47 * 3600 * 1000L, installed, 10, -1));
        // interval_count launches pass between two ads.
        assertNull(SplashAdController.pickAd(config, june30, installed, 10, 8));
        assertEquals("june", SplashAdController.pickAd(config, june30, installed, 10, 7).id);
        // Removing "any" (index 3) leaves no valid ad once the window has ended.
        config.ads.remove(3);
        assertNull(SplashAdController.pickAd(config, june30 + DAY, installed, 10, -1));
        // A config with no ads yields null.
        assertNull(SplashAdController.pickAd(new AdConfig(), june30, installed, 10, -1));
    }
}
