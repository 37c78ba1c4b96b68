/*
 * An eagerly created singleton holds one SceneConfig whose default ConfigItem is filled in the
 * constructor; all callers share and can change that same object.
 */
package app.common;

import android.util.Pair;

/**
 * The app's configuration of scenes; with no config server to reach, its built-in defaults.
 */
public class ConfigManager {

    public static class SceneConfig {
        public final ConfigItem defaultConfig = new ConfigItem();
    }

    private static final ConfigManager instance = new ConfigManager();
    private final SceneConfig sceneConfig = new SceneConfig();

    private ConfigManager() {
        // The single built-in window runs from 20:00 to 22:00.
        sceneConfig.defaultConfig.showTimes.add(new Pair<>("20:00", "22:00"));
    }

    public static ConfigManager getInstance() {
        return instance;
    }

    public SceneConfig getSceneConfig() {
        return sceneConfig;
    }
}
