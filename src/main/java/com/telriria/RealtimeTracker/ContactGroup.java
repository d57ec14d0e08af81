/*
 * Converts a named contact group to and from JSON. toJson writes a "name" string and a "contacts"
 * array, and fromJson reads the same shape back.
 */
package com.telriria.RealtimeTracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A named list of contacts (phone numbers or e-mail addresses), stored by
 * Configuration2.saveContactGroups.
 */
public class ContactGroup {

    public String name;
    /**
     * A raw list. fromJson fills it with strings, and toJson writes each element as it is.
     */
    public List contacts = new ArrayList();

    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("name", name);
        JSONArray array = new JSONArray();
        for (int i = 0; i < contacts.size(); i++) {
            // Elements are put unchanged, in list order.
            array.put(contacts.get(i));
        }
        object.put("contacts", array);
        return object;
    }

    /**
     * Throws JSONException when the name is missing; a missing contact list gives an empty group.
     */
    public static ContactGroup fromJson(String input) throws JSONException {
        ContactGroup group = new ContactGroup();
        // The input must be the text of a JSON object; anything else makes this constructor throw
        // JSONException.
        JSONObject o = new JSONObject(input);
        group.name = o.getString("name");
        JSONArray array = o.optJSONArray("contacts");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                group.contacts.add(array.getString(i));
            }
        }
        return group;
    }
}
