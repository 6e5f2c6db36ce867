package com.billing.amazon;

import Helpers.Helper;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns Serializable objects into Base64 strings for shared preferences, and back. Failures are
 * logged and give null.
 */
public class ObjectSerializer {

	private static final String TAG = "ObjectSerializer";

	public static String serialize(Serializable obj) {
		if (obj == null)
			return null;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(obj);
			out.close();
			return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			Helper.oppLog(Log.ERROR, TAG, "serialize failed: " + e);
			return null;
		}
	}

	public static Object deserialize(String str) {
		if (str == null || str.length() == 0)
			return null;
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.NO_WRAP)));
			Object obj = in.readObject();
			in.close();
			return obj;
		} catch (Exception e) {
			Helper.oppLog(Log.ERROR, TAG, "deserialize failed: " + e);
			return null;
		}
	}

}
