package app.common;

import com.pelvorix.android.pop.app.messagebox.MessageBoxManager;

public class ConfigLoader extends BaseLoader {
    public AppConfig config;

    public ConfigLoader() {
        super(ConfigType.MAIN, true);
    }

    @Override
    protected synchronized PremiumStatus parse(String str, int code, boolean flag) {
        ConfigParser configParser = new ConfigParser(new AppConfig());
        try {
            configParser.load(str);
        } catch (Exception e) {
            e.printStackTrace();
            configParser.result = null;
        }
        config = (AppConfig) configParser.result;
        // Settings are applied only when a config was parsed.
        if (config != null) {
            ConfigUtils.applySettings(config.settings); // 应用配置
        }

        return config;
    }

    public static ConfigLoader getInstance() {
        return (ConfigLoader) MessageBoxManager.getInstance().getLoader(ConfigType.MAIN);
    }
}
