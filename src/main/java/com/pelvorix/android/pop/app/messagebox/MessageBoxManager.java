/*
 * Keeps one loader per config type, keyed by the type each loader reports, and gives the messages
 * from the main config. It is a lazily built singleton on the running application context and is
 * rebuilt if that context changes, so all callers share the same loaders.
 */
package com.pelvorix.android.pop.app.messagebox;

import android.content.Context;

import app.common.AppConfig;
import app.common.BaseConfigLoader;
import app.common.ConfigLoader;
import app.common.ConfigTypes;
import app.common.PremiumStatus;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.openscreenad.OpenScreenAdLoader;
import com.pelvorix.android.pop.app.premium.PremiumStore;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the loader of each config type and the messages the main config brings.
 */
public class MessageBoxManager {

    private static MessageBoxManager instance;
    private final Context context;
    /**
     * A second loader that reports the same type would replace the first.
     */
    private final Map<String, BaseConfigLoader> loaders = new HashMap<>();

    private MessageBoxManager(Context context) {
        this.context = context;
        register(new ConfigLoader());
        register(new OpenScreenAdLoader());
        register(new PremiumStore());
    }

    public static synchronized MessageBoxManager getInstance() {
        // The loaders read the configs that the running application keeps.
        if (instance == null || instance.context != FexApplication.getInstance()) {
            instance = new MessageBoxManager(FexApplication.getInstance());
        }
        return instance;
    }

    private void register(BaseConfigLoader loader) {
        loaders.put(loader.getType(), loader);
    }

    public BaseConfigLoader getLoader(String type) {
        return loaders.get(type);
    }

    /** Asks the config server for every type again. */
    public void refresh() {
        for (BaseConfigLoader loader : loaders.values()) {
            loader.refresh();
        }
    }

    public List<MessageBox.Entry> getMessages() {
        // Any status that isn't an AppConfig, null included, gives an empty list.
        PremiumStatus status = getLoader(ConfigTypes.MAIN).getStatus();
        return status instanceof AppConfig ? ((AppConfig) status).messages : Collections.<MessageBox.Entry>emptyList();
    }
}
