/*
 * Loads the open-screen ad configuration through the shared config loader under the OPEN_SCREEN_AD
 * type. Each response is parsed into an AdConfig, which becomes the cached status. When a status
 * is loaded, images of the ads that can be shown are preloaded before the base class takes over.
 */
package com.pelvorix.android.pop.app.openscreenad;

import android.text.TextUtils;

import app.common.BaseConfigLoader;
import app.common.ConfigParser;
import app.common.ConfigTypes;
import app.common.ImageLoader;
import app.common.PremiumStatus;

import java.util.List;

public class OpenScreenAdLoader extends BaseConfigLoader {
    private AdConfig adConfig;

    public OpenScreenAdLoader() {
        super(ConfigTypes.OPEN_SCREEN_AD, true);
    }

    @Override
    protected String getDefaultResponse() {
        // There is no built-in fallback response, so nothing is available until a real response
        // has been parsed.
        return null;
    }

    @Override
    protected PremiumStatus parseResponse(String responseString, int appVersionCode, boolean gpVersionBelow23) {
        ConfigParser<AdConfig> parser = new ConfigParser<>(new AdConfig());

        try {
            // A parse exception is reported and the parser is reset, and the success check below
            // then returns null. On every null return, the previously cached adConfig is kept.
            parser.parse(responseString);
        } catch (Exception e) {
            onParseError(e);
            parser.reset();
        }

        if (!parser.success) {
            return null;
        }

        if (parser.result == null) {
            return null;
        }
        // Only a successful parse with a result replaces the config that getCachedStatus hands
        // back.
        adConfig = parser.result;
        return adConfig;
    }

    @Override
    protected PremiumStatus getCachedStatus() {
        return adConfig;
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    @Override
    protected PremiumStatus onStatusLoaded(PremiumStatus newStatus) {
        if (newStatus != null && newStatus instanceof AdConfig) {
            List<AdConfig.AdItem> ads = ((AdConfig) newStatus).ads;
            // A config with no ads skips preloading but still goes through the base handling.
            if (ads == null || ads.size() == 0) {
                return super.onStatusLoaded(newStatus);
            }
            // Preload images of the ads that are not in mode 1.
            for (AdConfig.AdItem item : ads) {
                if (item.isAdModeOne()) {
                    continue;
                }
                // Entries with an empty source URL are skipped too, so preload is only called with
                // a real URL.
                if (TextUtils.isEmpty(item.sourceUrl)) {
                    continue;
                }
                ImageLoader.preload(item.sourceUrl);
            }
        }

        return super.onStatusLoaded(newStatus);
    }
}
