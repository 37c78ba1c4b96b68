/*
 * Stand-in for the app store's update service, a host this app cannot reach. It serves over HTTP
 * on the loopback address the newest version of each package that its runner publishes, as the
 * "name versionCode" lines that AppUpdateSource reads; the app_update_server setting names it.
 */
package com.pelvorix.android.update;

import com.pelvorix.android.config.ConfigServer;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

public class StoreUpdateServer {

    private final ConfigServer server = new ConfigServer();
    private final Map<String, Long> versions = new TreeMap<>();

    public StoreUpdateServer() throws IOException {
        server.put("/", "");
    }

    /** Offers a package's newest version. */
    public synchronized void publish(String packageName, long versionCode) {
        versions.put(packageName, versionCode);
        StringBuilder answer = new StringBuilder();
        for (Map.Entry<String, Long> entry : versions.entrySet()) {
            answer.append(entry.getKey()).append(' ').append(entry.getValue()).append('\n');
        }
        server.put("/", answer.toString());
    }

    /** The address the app's app_update_server setting names. */
    public String getUrl() {
        return server.getUrl() + "/";
    }

    public void stop() {
        server.stop();
    }
}
