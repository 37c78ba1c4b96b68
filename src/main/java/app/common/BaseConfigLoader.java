/*
 * Base for loaders of a single config type. The constructor parses the cached answer, or the
 * default, right away, so getStatus has a value from the start whenever either parses. refresh
 * fetches the type's path from the config server on a background task and applies the answer on
 * the main thread. Subclasses supply parseResponse and may rewrite the parsed status in
 * onStatusLoaded. Only an answer that parses replaces the status, and it is written back to the
 * "config_cache" preferences only when keepResponse is set.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.util.DeviceChecks;
import com.pelvorix.android.util.TaskScheduler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads one type of config from the config server (its address is the config_url setting). The
 * last good answer is kept on the device and parsed again at the next start; a failed or bad
 * answer keeps it.
 */
public abstract class BaseConfigLoader {

    private final String type;
    private final boolean keepResponse;
    private final SharedPreferences cache;
    private PremiumStatus status;

    protected BaseConfigLoader(String type, boolean keepResponse) {
        this.type = type;
        this.keepResponse = keepResponse;
        // The cache is keyed by the type string, so each type keeps exactly one answer.
        cache = FexApplication.getInstance().getSharedPreferences("config_cache", Context.MODE_PRIVATE);
        String response = cache.getString(type, null);
        // apply runs the subclass's parseResponse from the base constructor, before the subclass's
        // own fields are set, so parseResponse must not depend on them.
        apply(response != null ? response : getDefaultResponse());
    }

    public String getType() {
        return type;
    }

    /** The answer used until the server has given one; null for none. */
    protected String getDefaultResponse() {
        return null;
    }

    /** Parses an answer; null when it is not a good config. */
    protected abstract PremiumStatus parseResponse(String response, int appVersionCode, boolean gpVersionBelow23);

    protected PremiumStatus getCachedStatus() {
        return status;
    }

    /** The last good config, or null. */
    public PremiumStatus getStatus() {
        return getCachedStatus();
    }

    /** Asks the config server again in the background. */
    public void refresh() {
        final String server = AppSettings.getInstance().getConfigUrl();
        if (TextUtils.isEmpty(server)) {
            return;
        }
        TaskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                // The address is the server setting, a slash, and the type; for example, type
                // premium is fetched from the server address followed by /premium.
                final String response = fetch(server + "/" + type);
                if (response == null) {
                    return;
                }
                // Applying the answer on the main thread keeps each refresh's write of status and
                // of the cache on that thread.
                DeviceChecks.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (apply(response)) {
                            // Only a good answer is cached, so a bad one never replaces the kept
                            // answer that the next start parses.
                            if (keepResponse) {
                                cache.edit().putString(type, response).apply();
                            }
                        } else {
                            StatisticsManager.getInstance().onEvent("config_bad", type);
                        }
                    }
                });
            }
        });
    }

    private boolean apply(String response) {
        if (response == null) {
            return false;
        }
        // The last flag is true on devices below API 23 (Build.VERSION_CODES.M).
        PremiumStatus parsed = parseResponse(response, getVersionCode(), Build.VERSION.SDK_INT < Build.VERSION_CODES.M);
        if (parsed == null) {
            return false;
        }
        // onStatusLoaded may replace the parsed status before it is stored.
        status = onStatusLoaded(parsed);
        return true;
    }

    protected PremiumStatus onStatusLoaded(PremiumStatus newStatus) {
        return newStatus;
    }

    protected void onParseError(Exception e) {
        StatisticsManager.getInstance().onEvent("config_parse_error", type + ": " + e.getMessage());
    }

    private static int getVersionCode() {
        Context context = FexApplication.getInstance();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package is not found, parseResponse is given version code 0.
            return 0;
        }
    }

    private static String fetch(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try {
                // Any code other than 200 yields null, which refresh treats like a failed fetch
                // and ignores.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                InputStream in = connection.getInputStream();
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the stream, and the loop also stops on 0.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                // The body is always decoded as UTF-8, whatever charset the response declares.
                return out.toString("UTF-8");
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // Connect or read timeouts (10 s each) and network errors all end here as null.
            return null;
        }
    }
}
