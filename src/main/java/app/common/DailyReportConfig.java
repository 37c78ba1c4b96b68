package app.common;

import android.util.Pair;

import com.pelvorix.android.pop.app.analysis.daily.DailyReportManager;

import java.util.List;

import org.json.JSONObject;

/**
 * Both user states are DailyReportState, which the scene factory casts them to.
 */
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
        // Only the first time pair is used. If neither the scene nor the default config has any,
        // the manager's show time is left unchanged.
        List<Pair<String, String>> src = sceneInfo.showTimes;

        // Fall back to the default configuration when the scene defines no times
        if (src == null || src.size() == 0) {
            src = configItem.showTimes;
        }
        if (src != null && src.size() > 0) {
            DailyReportManager.getInstance().setShowTime(src.get(0).first, src.get(0).second);
        }
    }
}
