/*
 * Stand-in for the app store's update service, a host this app cannot reach: it asks the server
 * that the "app_update_server" setting names (one on 127.0.0.1 for runs and tests) for the newest
 * version of each package. It posts one package name a line and reads "name versionCode" lines
 * back. No server set, or no answer, is a network error.
 */
package com.pelvorix.android.pop.view.utils;

import android.content.pm.PackageInfo;

import com.pelvorix.android.pop.AppSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppUpdateSource {

    public static final String KEY_SERVER = "app_update_server";

    /** The packages whose newest version is above the installed one. */
    static List<PackageInfo> getUpdates(List<PackageInfo> installed) throws IOException {
        String server = AppSettings.getInstance().getString(KEY_SERVER, null);
        if (server == null) {
            throw new IOException("No update server");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        connection.setDoOutput(true);
        Map<String, Long> latest = new HashMap<>();
        try {
            try (Writer out = new OutputStreamWriter(connection.getOutputStream(), "UTF-8")) {
                for (PackageInfo info : installed) {
                    out.write(info.packageName + "\n");
                }
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            for (String line; (line = in.readLine()) != null; ) {
                String[] parts = line.trim().split("\\s+");
                if (parts.length == 2) {
                    latest.put(parts[0], Long.parseLong(parts[1]));
                }
            }
        } finally {
            connection.disconnect();
        }
        List<PackageInfo> updates = new ArrayList<>();
        for (PackageInfo info : installed) {
            Long version = latest.get(info.packageName);
            if (version != null && version > info.versionCode) {
                updates.add(info);
            }
        }
        return updates;
    }
}
