/*
 * Serializable holder for a string-to-string map, so PListHelper can write it to a file and read
 * it back with Java object streams.
 */
package com.welmetix;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PList implements Serializable {


    public static String TAG = "PList";
    
    /**
     * Kept fixed so streams written earlier still match this class on read.
     */
    private static final long serialVersionUID = 1L;
    
    public Map<String,String> webDict = null;
    
    public PList() {
        webDict = new HashMap<String, String>();
    }

    public PList(Map<String,String> dict) {
        // Keeps the caller's map itself; saving fails if that map type is not Serializable.
        webDict = dict;
    }

}
