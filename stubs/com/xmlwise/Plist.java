/*
 * Stand-in for the plist library's Plist: it hands the XML to dd-plist and turns the result into plain
 * Java values (dictionaries as HashMap, arrays as ArrayList, numbers as Integer/Double/Boolean,
 * strings as String, dates as Date).
 */
package com.xmlwise;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Plist {
	public static Object objectFromXml(String xml) throws XmlParseException {
		try {
			return toJava(PropertyListParser.parse(xml.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new XmlParseException(e);
		}
	}

	private static Object toJava(NSObject object) {
		if (object instanceof NSDictionary) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			for (Map.Entry<String, NSObject> entry : ((NSDictionary) object).entrySet())
				map.put(entry.getKey(), toJava(entry.getValue()));
			return map;
		}
		if (object instanceof NSArray) {
			ArrayList<Object> list = new ArrayList<Object>();
			for (NSObject item : ((NSArray) object).getArray())
				list.add(toJava(item));
			return list;
		}
		if (object instanceof NSNumber) {
			NSNumber number = (NSNumber) object;
			if (number.isBoolean())
				return number.boolValue();
			if (number.isInteger())
				return number.intValue();
			return number.doubleValue();
		}
		return object.toJavaObject();
	}
}
