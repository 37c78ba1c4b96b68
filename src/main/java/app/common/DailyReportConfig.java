/*
 * Configuration for the daily report scene: it gives new and old users their own DailyReportState
 * and, after the base JSON load, passes the first configured show window to DailyReportManager,
 * falling back to the default config's times when the scene lists none.
 */
package app.common;

import android.util.Pair;

import com.pelvorix.android.pop.app.analysis.daily.DailyReportManager;

import java.util.List;

import org.json.JSONObject;

public class DailyReportConfig extends SceneConfigBase {
    @Override
    protected void initState(boolean enable) {
        super.initState(enable);
        newUserState = new DailyReportState();
        oldUserState = new DailyReportState();
    }

    @Override
    public void loadFromJson(JSONObject object) {
        super.loadFromJson(object);
        ConfigItem configItem = ConfigManager.getInstance().getSceneConfig().defaultConfig;
        List<Pair<String, String>> showTimes = sceneInfo.showTimes;

        // Fall back to the default configuration when the scene defines no times
        if (showTimes == null || showTimes.size() == 0) {
            showTimes = configItem.showTimes;
        }
        if (showTimes != null && showTimes.size() > 0) {
            // Only the first pair is used, and its two strings go to setShowTime as they are.
            DailyReportManager.getInstance().setShowTime(showTimes.get(0).first, showTimes.get(0).second);
        }
    }
}
