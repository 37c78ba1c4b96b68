/*
 * Stand-in for the app's update server, a host this app cannot reach. It serves over HTTP on the
 * loopback address the release its runner publishes: at /update the answer to the app's check,
 * {version, market, urls: [{url}]}, and at /app.apk the package file the answer points at.
 */
package com.pelvorix.android.update;

import com.pelvorix.android.config.ConfigServer;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.io.IOException;

public class UpdateServer {

    private final ConfigServer server = new ConfigServer();

    public UpdateServer() throws IOException {
    }

    /** Offers a release: its version code, its store page (null: none) and its package file. */
    @SuppressWarnings("unchecked")
    public void publish(int versionCode, String market, byte[] file) {
        server.put("/app.apk", file);
        JSONObject url = new JSONObject();
        url.put("url", server.getUrl() + "/app.apk");
        JSONArray urls = new JSONArray();
        urls.add(url);
        JSONObject answer = new JSONObject();
        answer.put("version", String.valueOf(versionCode));
        answer.put("market", market);
        answer.put("urls", urls);
        server.put("/update", answer.toJSONString());
    }

    /** The address the app's update_url setting names. */
    public String getCheckUrl() {
        return server.getUrl() + "/update";
    }

    public void stop() {
        server.stop();
    }
}
