/*
 * Parses an open-screen ad configuration from a JSON object into public fields: a protect time, an
 * interval count and a list of ad entries, each filled by the nested AdItem. The two numbers are
 * read first, so they are updated even when the ad array is missing or empty. In that case
 * parseJson returns early and ads keeps its previous value, which is null on a fresh object.
 */
package com.pelvorix.android.pop.app.openscreenad;

import app.common.PremiumStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdConfig extends PremiumStatus {
    public int protectTime = 24;
    public int intervalCount = 2;
    public List<AdItem> ads;

    @Override
    public void parseJson(JSONObject object) {
        JSONArray adsJson = object.optJSONArray("ads");
        protectTime = object.optInt("protect_time", 24);
        intervalCount = object.optInt("interval_count", 2);

        if (adsJson == null || adsJson.length() == 0) {
            return;
        }

        // Each parse builds a new list that replaces any earlier one. Array entries that are not
        // JSON objects are skipped, so ads can hold fewer items than the array has.
        ads = new ArrayList<>();
        int len = adsJson.length();
        for (int i = 0; i < len; i++) {
            JSONObject jsonObject = adsJson.optJSONObject(i);
            if (jsonObject != null) {
                AdItem item = new AdItem();
                item.parse(jsonObject);
                ads.add(item);
            }
        }
    }

    public static class AdItem {
        public String sourceUrl;
        public String actionUrl;
        public String endDate;
        public String startDate;
        public boolean adOpen = true;
        public int adMode = 0;
        public String id;
        public String channel;

        public void parse(JSONObject object) {
            actionUrl = object.optString("action_url");
            sourceUrl = object.optString("source_url");
            startDate = object.optString("start_date");
            endDate = object.optString("end_date");
            // A missing ad_open counts as open. A missing ad_mode gives 0, so an entry is mode 1
            // only when the JSON says so. The id and channel fields fall back to an empty string.
            adOpen = object.optBoolean("ad_open", true);
            adMode = object.optInt("ad_mode");
            id = object.optString("id", "");
            channel = object.optString("channel", "");
        }

        public boolean isAdModeOne() {
            return adMode == 1;
        }
    }
}
