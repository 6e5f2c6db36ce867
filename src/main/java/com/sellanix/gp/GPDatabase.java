package com.sellanix.gp;

import android.util.Log;
import Helpers.Helper;

import java.io.Serializable;

/**
 * These helpers pull a single <name>value</name> field out of an API response by plain text
 * search, not XML parsing.
 */
public class GPDatabase implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String TAG = "com.sellanix.gp.GPDataBase";

	/**
	 * @function extractStringParamFromString
	 * @abstract Extracts a string field specified by paramName from a string
	 *           returned by the API call
	 * @param The
	 *            string that an API call returns
	 * @return A string containing the value of the specified field, if present.
	 *         Null otherwise.
	 */
	public static String extractStringParamFromString(String paramName,
			String source) {
		String ret = null;
		if (source == null)
			return ret;
		
		String startTag = "<" + paramName + ">";
		String endTag = "</" + paramName + ">";
		int startRange = source.indexOf(startTag, 0);
		if (startRange == -1) {
			Helper.oppLog(Log.DEBUG, TAG
					+ " : extractStringParamFromString: could not find start tag ",
					paramName);
			return ret;
		}

		// Both tags are searched from the start of source, so the first occurrence of each is
		// used. Nesting and escaping are not handled.
		int endRange = source.indexOf(endTag);
		if (endRange == -1) {
			Helper.oppLog(Log.DEBUG, TAG
					+ " : extractStringParamFromString: could not find end tag ",
					paramName);
			return ret;
		}

		// For example, paramName "id" in "<id>42</id>" gives "42". The value is not trimmed.
		ret = source.substring(startRange + startTag.length(), endRange);
		return ret;

	}
	

	/**
	 * @function extractIntParamFromString
	 * @abstract Extracts an int field specified by paramName from a string
	 *           returned by the API call
	 * @param The
	 *            string that an API call returns
	 * @return Integer containing the value of the field. -1 if not present or
	 *         conversion failed
	 */
	public static int extractIntParamFromString(String paramName, String source) {
		String newStr = extractStringParamFromString(paramName, source);

		// -1 covers both a missing field and a non-numeric value, so a genuine -1 cannot be told
		// apart from either.
		if (newStr == null)
			return (-1);

		Integer ret;
		try {
			ret = Integer.valueOf(newStr);
		} catch (NumberFormatException e) {
			return (-1);
		}

		return ret;
	}

	/**
	 * @function extractBoolParamFromString
	 * @abstract Extracts a bool field specified by paramName from a string
	 *           returned by the API call
	 * @param The
	 *            string that an API call returns
	 * @return bool containing the value of the field. false if not present
	 */
	public static Boolean extractBoolParamFromString(String paramName,
			String source) {
		String newStr = extractStringParamFromString(paramName, source);
		if (newStr == null)
			return false;

		// Only the exact text "1" is true. "true", "0", or a missing field all give false.
		return (newStr.equals("1"));
	}

	/**
	 * @function extractLongParamFromString
	 * @abstract Extracts an long field specified by paramName from a string
	 *           returned by the API call
	 * @param The
	 *            string that an API call returns
	 * @return long containing the value of the field. -1 if not present or
	 *         conversion failed
	 */
	public static Long extractLongParamFromString(String paramName,
			String source) {
		String newStr = extractStringParamFromString(paramName, source);
		if (newStr == null)
			return (long) (-1);
		Long ret;
		try {
			ret = Long.valueOf(newStr);
		} catch (NumberFormatException e) {
			return (long) (-1);
		}
		return ret;
	}

	/**
	 * @function extractDoubleParamFromString
	 * @abstract Extracts a double field specified by paramName from a string
	 *           returned by the API call
	 * @param The
	 *            string that an API call returns
	 * @return double containing the value of the field. -1 if not present or
	 *         conversion failed
	 */
	public static Double extractDoubleParamFromString(String paramName,
			String source) {
		String newStr = extractStringParamFromString(paramName, source);
		if (newStr == null)
			return (-1.0);
		Double ret;
		try {
			ret = Double.valueOf(newStr);
		} catch (NumberFormatException e) {
			return (-1.0);
		}
		return ret;
	}

}
