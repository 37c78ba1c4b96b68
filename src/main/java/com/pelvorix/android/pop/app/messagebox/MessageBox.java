/*
 * Turns the main config's messages array into entries with a title, content and link, which the
 * message list shows.
 */
package com.pelvorix.android.pop.app.messagebox;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages the main config brings to the user.
 */
public class MessageBox {

    public static class Entry {
        public String title;
        public String content;
        public String url;

        @Override
        public String toString() {
            // ArrayAdapter shows toString in text1, so the title is each row's first line.
            return title;
        }
    }

    /** The entries of a "messages" array; entries without a title are skipped. */
    public static List<Entry> parse(JSONArray array) {
        List<Entry> entries = new ArrayList<>();
        // A null array gives an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            // A missing or empty title drops the entry; a missing content or url becomes an empty
            // string.
            if (object != null && object.optString("title").length() > 0) {
                Entry entry = new Entry();
                entry.title = object.optString("title");
                entry.content = object.optString("content");
                entry.url = object.optString("url");
                entries.add(entry);
            }
        }
        return entries;
    }
}
