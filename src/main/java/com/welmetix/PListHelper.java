/*
 * Saves and loads a PList through Java serialization. The path-string and folder-plus-name
 * overloads only build a File and pass it to the File versions. Saving returns false when writing
 * fails; loading returns null when the file is missing or cannot be read as a PList.
 */
package com.welmetix;

import Helpers.Helper;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class PListHelper {
    public static String TAG = "PListHelper";
    
    public static boolean savePList(String fullpath,PList obj){
        
        File file = new File(fullpath); 
        return savePList(file,obj);
    }
    
    public static boolean savePList(String filepath,String filename, PList obj) {
        File file = new File(filepath,filename);
        return savePList(file,obj);
    }
    
    public static boolean savePList(File file,PList obj) {
        FileOutputStream fos = null;
        ObjectOutputStream os = null;
        try {
            fos = new FileOutputStream(file);
            os = new ObjectOutputStream(fos);
            // Writing a map that cannot be serialized throws NotSerializableException, an
            // IOException, so the method logs it and returns false.
            os.writeObject(obj);
            os.flush();
            
        } catch (IOException e) {
            Helper.oppLog(Log.DEBUG, TAG,e.toString());
            return false;
        } finally {
            // Errors while closing are only printed, so a save whose write succeeded still returns
            // true.
            try {
                if (os != null) {
                    os.flush();
                    os.close();
                }
                if (fos != null) {
                    fos.close();
                }    
            } catch (IOException e) {
                e.printStackTrace();
            }
            
        }
        
        return true;
    }
    
    public static PList loadAPList(String fullpath)
    {
        File file = new File(fullpath);
        return loadAPList(file);
    }
    
    
    public static PList loadAPList(String folder,String filename)
    {
        File file = new File(folder,filename);
        return loadAPList(file);
    }
    
    public static PList loadAPList(File file) {
        
        PList ret = null;
        
        
        // A missing file gives null without an attempt to open it.
        if(!file.exists())
            return ret;
        
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        
        
        try {
            
            fis = new FileInputStream(file);
            ois = new ObjectInputStream(fis);
            // Any failure, including a file holding another type that fails this cast, is logged
            // and leaves ret null.
            ret = (PList) ois.readObject();

            
        } catch (Exception e) {
        	Helper.oppLog(Log.ERROR,TAG,e.toString());
        } finally {
            try {
                if (ois != null) {
                    ois.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
            	Helper.oppLog(Log.ERROR,TAG,e.toString());
            }
        }
        
        return ret;
    }
}
