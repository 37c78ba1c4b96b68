/*
 * Base for config models; each subclass fills its own fields from the JSON object it is given.
 */
package app.common;

import org.json.JSONObject;

/**
 * A model parsed from a server config answer.
 */
public abstract class PremiumStatus {

    public abstract void parseJson(JSONObject object);
}
