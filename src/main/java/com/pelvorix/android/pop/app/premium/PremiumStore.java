/*
 * Loads the premium SKU configuration through BaseConfigLoader for the PREMIUM config type. The
 * bundled premium_skus.json asset serves as the default response, and each response is parsed into
 * a PremiumInfo. getInstance does not create a store: it casts the loader that MessageBoxManager
 * holds for that type.
 */
package com.pelvorix.android.pop.app.premium;

import app.common.BaseConfigLoader;
import app.common.ConfigParser;
import app.common.ConfigTypes;
import app.common.PremiumStatus;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.messagebox.MessageBoxManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * The SKUs on sale, from the config server; until it answers, those in assets/premium_skus.json.
 */
public class PremiumStore extends BaseConfigLoader {

    public PremiumStore() {
        super(ConfigTypes.PREMIUM, true);
    }

    public static PremiumStore getInstance() {
        return (PremiumStore) MessageBoxManager.getInstance().getLoader(ConfigTypes.PREMIUM);
    }

    @Override
    protected String getDefaultResponse() {
        try (InputStream in = FexApplication.getInstance().getAssets().open("premium_skus.json")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // file as one token.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (IOException e) {
            // A missing or unreadable asset yields a null default response.
            return null;
        }
    }

    @Override
    protected PremiumStatus parseResponse(String response, int appVersionCode, boolean gpVersionBelow23) {
        ConfigParser<PremiumInfo> parser = new ConfigParser<>(new PremiumInfo());
        try {
            parser.parse(response);
        } catch (Exception e) {
            // A parse failure is handed to onParseError, and the parser's result is still
            // returned, whatever it holds at that point.
            onParseError(e);
        }
        return parser.result;
    }
}
