package com.evmero.util;

import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class StringUtil {
	/**
	 * defaultValue when str is null or blank, else str.
	 */
	public static String isNull(String str, String defaultValue) {
		return (str == null || str.trim().length() == 0) ? defaultValue : str;
	}

	public static String null2String(String str) {
		return str == null ? "" : str;
	}

	/**
	 * The members of a JSON object as strings; empty when the text is no JSON object.
	 */
	public static Hashtable<String, String> getHTFromJsonStr(String jsonStr) {
		Hashtable<String, String> table = new Hashtable<String, String>();
		try {
			JSONObject json = new JSONObject(jsonStr);
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				table.put(key, json.optString(key));
			}
		} catch (JSONException e) {
			Globals.LogExec(Globals.TAG, "StringUtil--getHTFromJsonStr", e);
		}
		return table;
	}
}
