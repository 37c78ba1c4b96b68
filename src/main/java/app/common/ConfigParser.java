/*
 * Parses a JSON answer into the given target through its parseJson, then exposes the target as
 * result and sets success; a JSONException leaves success and result as they were.
 */
package app.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a config answer, a JSON object, into the model it was given.
 */
public class ConfigParser<T extends PremiumStatus> {

    private final T target;
    public boolean success;
    public T result;

    public ConfigParser(T target) {
        this.target = target;
    }

    public void parse(String response) throws JSONException {
        target.parseJson(new JSONObject(response));
        result = target;
        success = true;
    }

    public void reset() {
        success = false;
        result = null;
    }
}
