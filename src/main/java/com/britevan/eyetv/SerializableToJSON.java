package com.britevan.eyetv;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Objects that SettingsHelper.collectionToJSONArray can store.
 */
public interface SerializableToJSON
{
	JSONObject saveToJSON() throws JSONException;
}
