/*
 * Wraps org.json lookups so that a parse or field-access failure yields a fixed default instead of
 * a JSONException. Each helper makes one call, catches JSONException, and returns the default:
 * null for objects and arrays, false for booleans, -1 for numbers, and an empty string for
 * strings. A real value of -1 can't be told apart from a failed numeric lookup. A null jsonObject
 * still throws a NullPointerException, which these catches don't handle.
 */
package JSON;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for accessing JSON array and objects.
 */
public class JSONUtils {

	public static JSONObject getJSONObject(String data) {
		JSONObject json = null;
		try {
			json = new JSONObject(data);
		} catch (JSONException e) {
			// do nothing
		}
		return json;
	}

	public static boolean getJSONBoolean(JSONObject jsonObject, String field) {
		boolean val = false;
		try {
			val = jsonObject.getBoolean(field);
		} catch (JSONException e) {
			// do nothing
		}
		return val;
	}

	public static int getJSONInteger(JSONObject jsonObject, String field) {
		// For example, getJSONInteger(obj, "count") with no "count" key returns -1.
		int val = -1;
		try {
			val = jsonObject.getInt(field);
		} catch (JSONException e) {
			// do nothing
		}
		return val;
	}

	public static double getJSONDouble(JSONObject jsonObject, String field) {
		double val = -1;
		try {
			val = jsonObject.getDouble(field);
		} catch (JSONException e) {
			// do nothing
		}
		return val;
	}

	public static String getJSONString(JSONObject jsonObject, String field) {
		String val = "";
		try {
			val = jsonObject.getString(field);
		} catch (JSONException e) {
			// do nothing
		}
		return val;
	}

	public static JSONObject getJSONObject(JSONObject jsonObject, String field) {
		JSONObject json = null;
		try {
			json = jsonObject.getJSONObject(field);
		} catch (JSONException e) {
			// do nothing
		}
		return json;
	}

	public static JSONArray getJSONArray(JSONObject jsonObject, String field) {
		JSONArray json = null;
		try {
			json = jsonObject.getJSONArray(field);
		} catch (JSONException e) {
			// do nothing
		}
		return json;
	}
}
