/*
 * Parses the main remote configuration into an AppConfig, keeps it in a public field and applies
 * its settings. getInstance returns the loader that the message-box manager has registered for the
 * main type.
 */
package app.common;

import com.pelvorix.android.pop.app.messagebox.MessageBoxManager;

public class ConfigLoader extends BaseConfigLoader {
    public AppConfig config;

    public ConfigLoader() {
        super(ConfigTypes.MAIN, true);
    }

    @Override
    protected synchronized PremiumStatus parseResponse(String response, int appVersionCode, boolean gpVersionBelow23) {
        ConfigParser configParser = new ConfigParser(new AppConfig());
        try {
            configParser.parse(response);
        } catch (Exception e) {
            e.printStackTrace();
            configParser.result = null;
        }
        config = (AppConfig) configParser.result;
        if (config != null) {
            ConfigUtils.applySettings(config.settings); // 应用配置
        }

        return config;
    }

    public static ConfigLoader getInstance() {
        return (ConfigLoader) MessageBoxManager.getInstance().getLoader(ConfigTypes.MAIN);
    }
}
