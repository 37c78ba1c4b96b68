/*
 * Fills a scene configuration from one JSON object. loadFromJson reads the plain fields and builds
 * fresh per-user states through initState. It then appends each show-time pair to sceneInfo and
 * lets the "newUserSwitch" and "oldUserSwitch" keys override the states' default switch values.
 */
package app.common;

import android.util.Pair;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A scene's configuration read from JSON: type, priority, what it shows and when ("showTimes":
 * [["09:00","10:00"]]), "newUserDays", and the switch for new and old users ("newUserSwitch",
 * "oldUserSwitch", 1 = on).
 */
public abstract class SceneConfigBase {
    public int sceneType;
    public int priority;
    public ConfigItem sceneInfo = new ConfigItem();
    public SceneState newUserState;
    public SceneState oldUserState;

    protected void initState(boolean enable) {
        newUserState = new SceneState();
        oldUserState = new SceneState();
    }

    public void loadFromJson(JSONObject object) {
        sceneType = object.optInt("type");
        priority = object.optInt("priority");
        // Must run before the switch lines below, which read newUserState and oldUserState both as
        // targets and as fallbacks; without it they would be null.
        initState(object.optBoolean("enable", true));
        sceneInfo.newUserDays = object.optInt("newUserDays");
        // A missing "msg" or "btn" leaves the field null rather than empty.
        sceneInfo.msg = object.optString("msg", null);
        sceneInfo.btn = object.optString("btn", null);
        JSONArray times = object.optJSONArray("showTimes");
        // A missing "showTimes" gives no pairs. Pairs are appended, so loading into the same
        // object twice lists each time range twice.
        for (int i = 0; times != null && i < times.length(); i++) {
            JSONArray time = times.optJSONArray(i);
            // Each pair keeps the first two strings of its inner array, for example
            // ("09:00","10:00"); a missing second string becomes "".
            sceneInfo.showTimes.add(new Pair<>(time.optString(0), time.optString(1)));
        }
        // Without the key, the state keeps its default of 1, which turns the scene on.
        newUserState.switchValue = object.optInt("newUserSwitch", newUserState.switchValue);
        oldUserState.switchValue = object.optInt("oldUserSwitch", oldUserState.switchValue);
    }
}
