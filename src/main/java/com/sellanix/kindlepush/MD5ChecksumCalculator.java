/*
 * Turns a map of string pairs into a Base64 MD5 checksum whose text does not depend on the map's
 * iteration order.
 */
package com.sellanix.kindlepush;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The checksum ADM sends as adm_message_md5: the message pairs sorted by key and joined as
 * "key:value,key:value", MD5-hashed as UTF-8 and Base64-encoded.
 */
public class MD5ChecksumCalculator {
    private static final String TAG = "MD5ChecksumCalculator";

    public String calculateChecksum(final Map<String, String> input) {
        // Natural key order makes equal maps give equal text; for example {b=2, a=1} becomes
        // "a:1,b:2".
        final SortedMap<String, String> sorted = new TreeMap<String, String>(input);
        final StringBuilder builder = new StringBuilder();
        for (final Map.Entry<String, String> entry : sorted.entrySet()) {
            // Commas go only between entries, so an empty map hashes the empty string.
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(entry.getKey()).append(':').append(entry.getValue());
        }

        try {
            final MessageDigest md = MessageDigest.getInstance("MD5");
            final byte[] digest = md.digest(builder.toString().getBytes("UTF-8"));
            // NO_WRAP keeps the output on one line: the 16-byte digest becomes 24 characters.
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (final NoSuchAlgorithmException e) {
            Log.e(TAG, "MD5 not available: " + e.getMessage());
        } catch (final UnsupportedEncodingException e) {
            Log.e(TAG, "UTF-8 not available: " + e.getMessage());
        }
        // Reached only when MD5 or UTF-8 is unavailable.
        return "";
    }
}
