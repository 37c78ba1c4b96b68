/*
 * Parses the config JSON: settings becomes the "settings" object, or null when that key is
 * missing, and messages becomes the parsed "messages" array.
 */
package app.common;

import com.pelvorix.android.pop.app.messagebox.MessageBox;

import org.json.JSONObject;

import java.util.List;

/**
 * The main config: remote settings and the messages for the message box.
 */
public class AppConfig extends PremiumStatus {
    public JSONObject settings;
    public List<MessageBox.Entry> messages;

    @Override
    public void parseJson(JSONObject object) {
        settings = object.optJSONObject("settings");
        messages = MessageBox.parse(object.optJSONArray("messages"));
    }
}
