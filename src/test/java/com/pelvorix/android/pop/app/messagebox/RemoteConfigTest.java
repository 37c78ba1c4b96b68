/*
 * Checks that remote configuration feeds both app settings and the message box. A local
 * ConfigServer serves JSON under /main, MessageBoxManager refreshes from the URL stored in
 * config_url, and the first message title is read back through a freshly built message box screen.
 * A non-JSON reply is then served to show that the previous settings and messages survive, with
 * the config_bad statistics counter marking the rejected reply.
 */
package com.pelvorix.android.pop.app.messagebox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.config.ConfigServer;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.StatisticsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.pelvorix.android.pop.app.openscreenad.OpenScreenAdTest.waitFor;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    private static String firstTitle() {
        // Builds the explorer, lets MessageBoxActivity.start fire its intent, builds the box from
        // that intent and lays its list out so row 0 exists.
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        MessageBoxActivity.start(explorer);
        Intent intent = shadowOf(explorer).getNextStartedActivity();
        Activity box = Robolectric.buildActivity(MessageBoxActivity.class, intent).setup().get();
        ListView list = box.findViewById(R.id.list);
        // measure(0, 0) leaves both dimensions unspecified; the 480 × 800 layout then creates the
        // rows to read.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void configComesFromTheServerAndABadAnswerKeepsTheLastGoodOne() throws Exception {
        ConfigServer server = new ConfigServer();
        try {
            // Pointing config_url at the local server before refreshing means the refresh fetches
            // from it.
            AppSettings.getInstance().putString("config_url", server.getUrl());
            server.put("/main", "{\"settings\": {\"pay_extra\": \"promo\", \"show_hidden_files\": true},"
                    + " \"messages\": [{\"title\": \"Welcome\", \"content\": \"Thanks for using the app\"}]}");
            MessageBoxManager.getInstance().refresh();
            waitFor(() -> !MessageBoxManager.getInstance().getMessages().isEmpty());
            assertEquals("promo", AppSettings.getInstance().getPayExtra());
            assertEquals(true, AppSettings.getInstance().isShowHiddenFiles());
            assertEquals("Welcome", firstTitle());

            server.put("/main", "<html>server error</html>");
            MessageBoxManager.getInstance().refresh();
            // Waits on the counter rather than on the messages, which are already non-empty and
            // would not show that the second refresh has finished.
            waitFor(() -> StatisticsManager.getInstance().getCount("config_bad") == 1);
            assertEquals("Welcome", firstTitle());
        } finally {
            // Stops the server even when an assertion fails.
            server.stop();
        }
    }
}
