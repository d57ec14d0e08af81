/*
 * Named message text converted to and from a JSON object with name and message keys. fromJson
 * throws JSONException when the input is not a JSON object or either key is missing.
 */
package com.telriria.RealtimeTracker;

import org.json.JSONException;
import org.json.JSONObject;

public class SavedMessage {

    public String name;
    public String message;

    public String toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("name", name);
        object.put("message", message);
        return object.toString();
    }

    public static SavedMessage fromJson(String input) throws JSONException {
        SavedMessage msg = new SavedMessage();
        JSONObject o = new JSONObject(input);
        msg.name = o.getString("name");
        msg.message = o.getString("message");
        return msg;
    }
}
