/*
 * Extends the notification info with show windows, each a pair of start and end times as "HH:mm",
 * and the number of days a user counts as new.
 */
package app.common;

import android.util.Pair;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;

import java.util.ArrayList;
import java.util.List;

/**
 * A scene's configuration: when it may show (pairs of "HH:mm" start and end), for how many days a
 * user counts as new, and what it shows.
 */
public class ConfigItem extends InfoShowSceneNotification {
    public List<Pair<String, String>> showTimes = new ArrayList<>();
    public int newUserDays;
}
