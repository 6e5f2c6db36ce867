/*
 * Static helpers for the app's file work: copying files, Java-serialising objects to a given file
 * or to the app's private file area, downloading URLs to disk with retries and progress counting,
 * decoding bitmaps, unzipping, existence and size checks, deletes, and reading a text file into
 * one string. Downloads flow from the public LoadBMPFromCloud and streamFileFromCloudToStorage
 * overloads into FileToStorage, whose private overload runs a retry loop around
 * AttemptToFetchFile. AttemptToFetchFile may call IsEmptyFile to discard tiny bodies. One
 * StorageReturnValues object carries the timeout flag, the not-found flag and the byte count from
 * each attempt back to the loop. Most methods catch their own exceptions and report failure as
 * null, false, 0 or an empty result rather than throwing.
 */
package Helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.sellanix.BaseGPApplication;
import com.sellanix.actions.widgetAction;
import com.sellanix.gp.GPDownloadProgress;
import com.sellanix.image_utilities.Decompress;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

public class FileUtilities {

    /**
     * Used as the log tag by the serialisation, folder and image-saving helpers below.
     */
    public static String TAG = "com.sellanix.comms.FileUtilities";
    
    /**
     * Streams src into dst in 1 KB chunks, truncating any existing dst. Nothing is returned, so a
     * caller can only detect failure by inspecting dst afterwards. If src cannot be opened, dst is
     * never created.
     */
    public static void copy(File src, File dst) {
        InputStream in = null;
        OutputStream out = null;
        try {

            in = new FileInputStream(src);
            out = new FileOutputStream(dst, false); //false means do not append to file - truncate

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            try {
                // read returns -1 at end of stream, which ends the loop; with a non-empty buffer
                // it never returns 0.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } catch (Exception e1) {
                Helper.oppLog(Log.ERROR, "Error copying file", "Error copying file");
                // A read or write failure partway through deletes dst, so no partial copy is left
                // looking like a good one.
                dst.delete();
            }
            
        } catch (Exception e3) {
            Helper.oppLog(Log.ERROR, "Error copying file", "Error copying file");
        } finally {
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }

                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes obj with Java serialisation, replacing the file's previous contents. Any failure,
     * such as a NotSerializableException from an object graph that cannot be serialised, deletes
     * outputFile, so a half-written stream is not read back later.
     */
    public static void saveAndSerialiseObject(File outputFile, Object obj) {
        FileOutputStream fileOut = null;
        ObjectOutputStream out = null;
        try {
            fileOut = new FileOutputStream(outputFile, false);
            out = new ObjectOutputStream(fileOut);
            out.writeObject(obj);            
        } catch (Exception e) {
            Helper.oppLog(Log.ERROR,TAG, e.toString());            
            outputFile.delete();
        } finally {
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
                if (fileOut != null) {
                    fileOut.close();
                }
            } catch (IOException e) {            
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Returns the deserialised object, which the caller must cast. It returns null if the file is
     * missing, unreadable, or holds classes that no longer match, and also if the stored object
     * was itself null. Failures are logged at DEBUG level only.
     */
    public static Object loadAndDeserialiseObject(File inputFile) {
        Object retobj = null;
        FileInputStream fileIn = null;
        ObjectInputStream in = null;        
        try {
            fileIn = new FileInputStream(inputFile);
            in = new ObjectInputStream(fileIn);
            retobj = in.readObject();
        } catch (Exception e) {
            Helper.oppLog(Log.DEBUG,TAG, e.toString());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (fileIn != null) {
                    fileIn.close();
                }
            } catch (IOException e) {            
                e.printStackTrace();
            }
        }
        return retobj;
    }
    
    /**
     * Writes into the app's private internal storage through openFileOutput, so fileLocation must
     * be a bare file name without path separators. MODE_PRIVATE replaces an existing file. Unlike
     * the File overload, a failed write does not delete the file, so a partial stream may remain.
     * This method requires the application context from BaseGPApplication.
     */
    public static void saveAndSerialiseObject(String fileLocation, Object obj) {
        FileOutputStream fileOut = null;
        ObjectOutputStream out = null;
        Context context = BaseGPApplication.getAppContext();

        try {
            fileOut = context.openFileOutput(fileLocation, Context.MODE_PRIVATE);
            out = new ObjectOutputStream(fileOut);
            out.writeObject(obj);
        } catch (Exception e) {
            Helper.oppLog(Log.ERROR,TAG, e.toString());           
        } finally {
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
                if (fileOut != null) {
                    fileOut.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    

    /**
     * Reads a file written by the String overload of saveAndSerialiseObject from the app's private
     * storage. It returns null when the file is absent, because openFileInput then throws, or when
     * deserialisation fails.
     */
    public static Object loadAndDeserialiseObject(String fileLocation)  {
        Object retobj = null;
        FileInputStream fis = null;
        ObjectInputStream in = null;
        Context context = BaseGPApplication.getAppContext();

        try {
            fis = context.openFileInput(fileLocation);
            if (fis == null) return null;
            in = new ObjectInputStream(fis);
            retobj = in.readObject();

        } catch (Exception e ) {     
            Helper.oppLog(Log.DEBUG,TAG, e.toString());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return retobj;
    }

    /**
     * Downloads FromUrl to outputFilePath/filename, then decodes that file. The result is null if
     * the download failed or if the saved bytes are not a decodable image. The downloaded file
     * stays on disk after decoding, and FileToStorage has already updated the progress counters.
     */
    public static Bitmap LoadBMPFromCloud(final String FromUrl,final String outputFilePath, final String filename, GPDownloadProgress progress   , boolean LeaveIfMissing) {
        Bitmap b = null;
        Boolean res = FileToStorage(FromUrl, outputFilePath, filename, progress, LeaveIfMissing);
        if (res) {
            Helper.oppLog(Log.DEBUG, "LoadBMPFromCloud", "Success : " + FromUrl);
        } else {
            Helper.oppLog(Log.DEBUG, "LoadBMPFromCloud", "Failure : " + FromUrl);
        }
        if (res){
            b = loadFromDisc(outputFilePath, filename);
            if (b != null) {
                Helper.oppLog(Log.DEBUG, "LoadBMPFromCloud : Load from file", "Success : " + FromUrl);
            } else {
                Helper.oppLog(Log.DEBUG, "LoadBMPFromCloud : Load from file", "Failure : " + FromUrl);
            }
        }
        return b;
    }

    /**
     * Same as the overload above, but filePath is the full destination path rather than a folder
     * and a name.
     */
    public static Bitmap LoadBMPFromCloud(final String FromUrl,final String filePath , GPDownloadProgress progress   , boolean LeaveIfMissing) {
        Bitmap b = null;
        Boolean res = FileToStorage(FromUrl, filePath, progress, LeaveIfMissing);
        if (res) {
            Helper.oppLog(Log.DEBUG, "LoadBMPFromCloud", "Success : " + FromUrl);
        } else {
            Helper.oppLog(Log.DEBUG, "LoadBMPFromCloud", "Failure : " + FromUrl);
        }
        if (res){
            b = loadFromDisc(filePath);
            if (b != null) {
                Helper.oppLog(Log.DEBUG, "LoadBMPFromCloud : Load from file", "Success : " + FromUrl);
            } else {
                Helper.oppLog(Log.DEBUG, "LoadBMPFromCloud : Load from file", "Failure : " + FromUrl);
            }
        }
        return b;
    }

    /**
     * Total number of attempts, counting the first one. A value of 3 means one try plus up to two
     * retries. The field is static and not final, so changing it affects every download.
     */
    static int maxRetyCount = 3;

    /**
     * Joins folder and name into one destination file and runs the retry loop.
     */
    public static Boolean FileToStorage(final String FromUrl, final String outputPath, final String filename, GPDownloadProgress progress, boolean LeaveIfMissing) {
        return FileToStorage(new File(outputPath, filename), FromUrl, progress, LeaveIfMissing);
    }
    /**
     * Takes a full destination path and runs the retry loop.
     */
    public static Boolean FileToStorage(final String FromUrl, final String outputFile, GPDownloadProgress progress, boolean LeaveIfMissing) {
        return FileToStorage(new File(outputFile), FromUrl, progress, LeaveIfMissing);
    }
    /**
     * Retries only after a timeout. A not-found response or any other error stops at once, since
     * another attempt would fail the same way. Returns true only if one attempt fully downloaded a
     * usable file.
     */
    private static Boolean FileToStorage(final File theFile, final String FromUrl, GPDownloadProgress progress, boolean LeaveIfMissing) {
        int myAttemptNumber = 1;
        Boolean retVal = false;
        StorageReturnValues fetchinfo = new StorageReturnValues();

        while (myAttemptNumber <= maxRetyCount) {
            if (myAttemptNumber > 1) {
                Helper.oppLog(Log.DEBUG, "oppFileDownload", "Retrying file after timeout: " + theFile.getName() +  " (attempt:" + myAttemptNumber + ")");
            }
            // The counter is incremented before the fetch. A first-attempt success therefore
            // leaves it at 2, which is why the retry-success log below tests for values greater
            // than 2.
            myAttemptNumber += 1;
            // Per-attempt results are reset here. m_fileNotFound is not reset, but once it is set
            // the loop exits.
            fetchinfo.m_timedOut = false;
            fetchinfo.mBytesInThisAttempt = 0;
            retVal = AttemptToFetchFile(theFile, FromUrl, progress, LeaveIfMissing, fetchinfo);
            if (retVal) {
                if (myAttemptNumber > 2) Helper.oppLog(Log.DEBUG, "oppFileDownload", "Retrying succeeds: " + theFile.getName());
                break;
            } else {
                // if not found, or network is not to blame, don't bother retrying
                if (fetchinfo.m_fileNotFound || ! fetchinfo.m_timedOut) {
                    break;
                } else {
                    // Takes back the bytes the failed attempt added to the progress total, so the
                    // total counts only data that is kept. For example, a timeout after 4096 bytes
                    // adds -4096 before attempt 2 starts from zero.
                    if (progress != null) progress.incrementBytesDownloaded(-fetchinfo.mBytesInThisAttempt);
                }
            }
        }
        if (progress != null) {
            // Each call lands in exactly one counter. Success counts as downloaded. With
            // LeaveIfMissing, any failure counts as skipped. Otherwise, a not-found file counts as
            // downloaded and every other failure counts as failed.
            if ( retVal ) {
                progress.incrementDownloadedCount();
            } else {
                if (LeaveIfMissing){
                    progress.incrementSkippedCount();
                } else {
                    if (fetchinfo.m_fileNotFound)
                        progress.incrementDownloadedCount();
                    else
                        progress.incrementFailedCount();
                }
            }
        }
        return retVal ;
    }


    /**
     * Makes one download attempt into theFile. Failure is classified through fetchInfo:
     * FileNotFoundException sets m_fileNotFound, and a connect or read timeout sets m_timedOut.
     * Callers must pass a non-null fetchInfo, because the catch blocks write to it without
     * checking.
     */
    private static Boolean AttemptToFetchFile(final File theFile, final String FromUrl, GPDownloadProgress progress, boolean LeaveIfMissing, StorageReturnValues fetchInfo) {
        FileOutputStream out = null;
        InputStream in = null;
        int filelen = 0;

        Boolean res = false;
        try {
            URL url = new URL(FromUrl);
            URLConnection urlconn = null;
            urlconn = url.openConnection();

            // A SocketTimeoutException from either limit becomes the m_timedOut case that the
            // retry loop acts on.
            urlconn.setConnectTimeout(10000); // 10 seconds
            urlconn.setReadTimeout(30000); // 30 seconds
            urlconn.connect();

            // The local file is created and truncated before the server's response is read. Every
            // failure path therefore relies on the finally block below to remove it.
            out = new FileOutputStream(theFile);
            in = urlconn.getInputStream();
            byte[] ba = new byte[1024];
            while (true) {
                int r = in.read(ba);
                // The loop ends only at end of stream. A timeout or error mid-body jumps to the
                // catch blocks with res still false.
                if (r == -1) break;
                out.write(ba, 0, r);
                if (progress != null) {
                    progress.incrementBytesDownloaded(r);
                }
                if (fetchInfo != null) {
                    // The byte count for this attempt lets the retry loop subtract these bytes
                    // from progress if the attempt times out.
                    fetchInfo.mBytesInThisAttempt += r;
                }
                filelen += r;
            }
            // Success is set only after the whole body has been read without an exception.
            res = true;

            if (progress != null) progress.addProcessedFileName(theFile.getName());

        } catch (FileNotFoundException f) {
            fetchInfo.m_fileNotFound = true;
            Helper.oppLog(Log.DEBUG, "oppFileDownload", "File not found: " + theFile.getName());
            res = false;
        } catch (java.net.SocketTimeoutException f) {
            fetchInfo.m_timedOut = true;
            res = false;
            f.printStackTrace();
        } catch (Exception e) {
            res = false;
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if ( out != null ) {
                    out.flush();
                    out.close();
                }
                // A failed attempt deletes the partial file, so the next attempt or a later
                // existence check never sees truncated content.
                if (res != true) {
                    // delete file
                    if (theFile.exists()) {
                        theFile.delete();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (res == true) {
            // A very small download may be a "not found" message instead of real content; discard it.
            if (filelen < 100) {
                // The file check runs only for bodies under 100 bytes. For example, a 40-byte body
                // whose first line contains "not found" is deleted and reported as a failure. A
                // 60-byte body without that text is kept. The loop then treats this failure as a
                // non-timeout and does not retry.
                if (IsEmptyFile(theFile)) {
                    res = false;
                }
            }
        }

        return res;
    }

    /**
     * Reads only the first line. If the file has no content at all, or that line contains the
     * exact, case-sensitive text "not found", the file is deleted and true is returned. A read
     * error, including a missing file, returns false. The text is decoded with the platform's
     * default charset.
     */
    public static boolean IsEmptyFile(final File theFile) {
        boolean ret = false;
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader rd = null;
        try {
            is = new FileInputStream(theFile);
            isr = new InputStreamReader(is);
            rd = new BufferedReader(isr);
            String line;
            line = rd.readLine();
            if (line == null || line.contains("not found")) {
                Helper.oppLog(Log.DEBUG, "isEmptyFile", "Deleting empty file " + theFile.getPath());
                theFile.delete();
                ret = true;
            }
        } catch (Exception ex) {
            Helper.oppLog(Log.ERROR, "IsEmptyFile:Exception", ex.getMessage());
        } finally {
            try {
                if (rd != null) rd.close();
                if (isr != null) isr.close();
                if (is != null) is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return ret;
    }

    /**
     * Returns null if the file cannot be opened or if BitmapFactory cannot decode its bytes as an
     * image.
     */
    public static Bitmap loadFromDisc(String filepath) {
        Bitmap bmp = null;
        FileInputStream fis = null;
        try {
            File file = new File(filepath);
            fis = new FileInputStream(file);
            bmp = BitmapFactory.decodeStream(fis);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bmp;
    }

    /**
     * Same as the single-path overload, with the file located by folder and name.
     */
    public static Bitmap loadFromDisc(String folder, String filename) {
        Bitmap bmp = null;
        FileInputStream fis = null;
        try {
            File file = new File(folder, filename);
            fis = new FileInputStream(file);
            bmp = BitmapFactory.decodeStream(fis);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bmp;
    }

    public static Bitmap testbmp = null;
    /**
     * getDir returns a directory in the app's private storage and creates it if needed. Its path
     * is returned, or an empty path if an exception was logged, so callers should check for that.
     */
    public static String createFolder(Context c, String folder) {
        String retPath = "";

        try {
            File dir = c.getDir(folder, Context.MODE_PRIVATE);
            Helper.oppLog(Log.DEBUG, "Created Folder", dir.getPath());
            retPath = dir.getPath();
        } catch (Exception ex) {
            Helper.oppLog(Log.ERROR, TAG + " : create folder", ex.toString());               
        }
        return retPath;
    }

    /**
     * Creates the folder chain if it is missing, then always encodes as JPEG at quality 100
     * whatever the file name's extension. JPEG keeps no transparency. Errors are logged, not
     * thrown.
     */
    public static void saveImageToDisc(String folder, String fileName, Bitmap mBitmap) {
        FileOutputStream out = null;
        File dir = new File(folder);
        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(folder, fileName);
            out = new FileOutputStream(file);
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception ex) {
            Helper.oppLog(Log.ERROR, TAG + " :  saveimagetodisc", ex.toString());  
        } finally {
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns bare names, not full paths. File.list returns null if path is not a directory or
     * cannot be read, so callers must handle null.
     */
    public static String[] getFileList(String path) {
        File f = new File(path);
        return f.list();
    }

    public static Bitmap loadImageFromDisc(String filepath) {
        return loadImageFromDisc(new File(filepath));
    }
    
    public static Bitmap loadImageFromDisc(String folder ,String filename) {
        return loadImageFromDisc(new File(folder, filename));
    }
    
    /**
     * Decodes through the file descriptor with inPurgeable set. OutOfMemoryError is an Error, not
     * an Exception, so it is caught separately. As a result, an image too large to decode yields
     * null instead of ending the app.
     */
    private static Bitmap loadImageFromDisc(File file) {
        Bitmap bmp = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            if (fis != null) {
                bmp = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, options);
            }
        } catch (OutOfMemoryError err) {
            Helper.oppLog(Log.ERROR, "ERROR FileUtilites:loadImageFromDisc", "OUT OF MEMORY ERROR CAUGHT IN LOAD IMAGE FROM DISC");  
        } catch (Exception ex) {
            Helper.oppLog(Log.ERROR, "Image failed to load", file.getName() + ", " + ex.getMessage()); 
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bmp;
    }


    /**
     * Downloads to destPath/filename and returns the download result. xmlFile takes no part in it.
     */
    public static Boolean streamFileFromCloudToStorage(final String FromUrl,final String destPath,final String filename, String xmlFile, GPDownloadProgress progress, boolean LeaveIfMissing) {
        Boolean res = FileToStorage(FromUrl, destPath, filename, progress, LeaveIfMissing);
        return res;
    }

    /**
     * After a successful download, the zip is extracted into the app's files directory under
     * WIDGETS/<widgetName>/, and the zip itself stays in destPath. The return value reflects only
     * the download, not the extraction. wa must be non-null whenever the download succeeds.
     */
    public static Boolean streamFileFromCloudToStorageAndUnzip(final String FromUrl,final String destPath,final String filename, String xmlFile, widgetAction wa, GPDownloadProgress progress, boolean LeaveIfMissing) {
       Boolean res = FileToStorage(FromUrl, destPath, filename, progress, LeaveIfMissing);
        if (res) {
            File targetFile = new File(destPath, filename);
            String zipFileName = targetFile.getPath();
            // unzip widget
            String unzipLocation = BaseGPApplication.getAppContext().getFilesDir().toString() + "/WIDGETS/" + wa.widgetName + "/";
            Helper.oppLog(Log.DEBUG, TAG , zipFileName + " - " + unzipLocation);
            Decompress d = new Decompress(zipFileName, unzipLocation);
            d.unzip();
        }
        return res;
    }
    
    public static boolean unzipFileIntoFolder(final String Zipfilename, String destPath) {
        boolean didUnzip = true;
        // Passing true deletes a zero-byte zip during the check. The method returns true whenever
        // extraction was started; the outcome of Decompress.unzip is not checked.
        if (FileUtilities.fileExistsAndIsNotZeroBytes(Zipfilename , true)) {
            Decompress d = new Decompress(Zipfilename, destPath);
            d.unzip();
        }  else {
            didUnzip = false;
        }
        return didUnzip;
    }
    
    /**
     * Null and empty names return false. A directory at the path also counts as existing.
     */
    public static Boolean fileExists(final String filename) {
        Boolean ret = false;
        try {
            if (filename == null) return false;
            if (filename.length() == 0) return false;
            File f = new File(filename);
            if (f.exists()) {
                ret = true;
            }
        } catch (Exception ex) {
            Helper.oppLog(Log.DEBUG, "FileUtilites:FileExists", ex.getMessage());
        }

        return ret;
    }
    
    /**
     * Same rules as the single-path overload, with both parts required to be non-null and
     * non-empty.
     */
    public static Boolean fileExists(final String destPath, final String filename) {
        Boolean ret = false;
        try {
            if (destPath == null) return false;
            if (filename == null) return false;
            if (destPath.length() == 0) return false;
            if (filename.length() == 0) return false;
            File f = new File(destPath, filename);
            if (f.exists()) {
                ret = true;
            }
        } catch (Exception ex) {
            Helper.oppLog(Log.DEBUG, "FileUtilites:FileExists", ex.getMessage());
        }
        
        return ret;
    }
    
    /**
     * Returns the file's length when it is greater than 0, and otherwise 0. A missing file, an
     * empty file, a null name and a caught error therefore look the same. When DeleteIfZeroBytes
     * is true, a zero-length file is also removed.
     */
    public static long  fileExistsWithSize(final String filename, Boolean DeleteIfZeroBytes) {
        try {
            if (filename != null) {
                File f = new File(filename);
                if (f.exists()) {
                    long l = f.length();
                    if (l > 0) return l;
                    if (DeleteIfZeroBytes) f.delete();
                }
            }
        } catch (Exception ex) {
            Helper.oppLog(Log.DEBUG, "FileUtilites:fileExistsWithSize", ex.getMessage());
        }
        
        return 0L;
    }

    /**
     * Same as the overload above, with the file located by folder and name.
     */
    public static long fileExistsWithSize(final String destPath,final String filename, Boolean DeleteIfZeroBytes) {
        try {
            if (destPath != null) {
                if (filename != null) {
                    File f = new File(destPath, filename);
                    if (f.exists()) {
                        long l = f.length();
                        if (l > 0) return l;
                        if (DeleteIfZeroBytes) f.delete();
                    }
                }
            }
        } catch (Exception ex) {
            Helper.oppLog(Log.DEBUG, "FileUtilites:fileExistsWithSize", ex.getMessage());
        }
        
        return 0L;
    }

    /**
     * True only for an existing file longer than 0 bytes. A zero-length file is deleted first when
     * DeleteIfZeroBytes is true.
     */
    public static Boolean fileExistsAndIsNotZeroBytes(final String destPath,final String filename, Boolean DeleteIfZeroBytes) {
       
        try {
            if (destPath != null) {
                if (filename != null) {
                    File f = new File(destPath, filename);
                    if (f.exists()) {
                        if (f.length() > 0) return true;
                        if (DeleteIfZeroBytes) f.delete();
                    }
                }
            }
        } catch (Exception ex) {
            Helper.oppLog(Log.DEBUG, "FileUtilites:FileExistsAndIsNotZeroBytes", ex.getMessage());
        }
        
        return false;
    }

    /**
     * Same as the two-part overload, with a single full path.
     */
    public static Boolean fileExistsAndIsNotZeroBytes(final String filename, Boolean DeleteIfZeroBytes) {
        try {
            if (filename != null) {
                File f = new File(filename);
                if (f.exists()) {
                    long l = f.length();
                    if (l > 0) return true;
                    if (DeleteIfZeroBytes) f.delete();
                }
            }
        } catch (Exception ex) {
            Helper.oppLog(Log.DEBUG, "FileUtilites:FileExistsAndIsNotZeroBytes", ex.getMessage());
        }
        
        return false;
    }

    /**
     * Returns the joined path only for an existing, non-empty file, and null in every other case.
     */
    public static String getFilePathIfExists(final String destPath, final String filename) {
        String ret = null;
        if (destPath != null) {
            if (filename != null) {
                File f = new File(destPath, filename);
                if (f.exists()) {
                    long l = f.length();
                    if (l > 0)  ret = f.getPath();
                }
            }
        }
        return ret;
    }
    
    /**
     * Returns false for a null name, a missing file or a failed delete. The second File check only
     * chooses which log message is written.
     */
    public static Boolean deleteFileFromDisc(final String filename) {
        Boolean ret = false;
        if (filename == null) {
            ret = false;
        } else {
            File f = new File(filename);
        
            if (f.exists()) {
                ret = f.delete();
            }

            if (ret) {
                File g = new File(filename);
                if (g.exists()) {
                    Helper.oppLog(Log.DEBUG, "FileUtilites:deleteFileFromDisc:Failure - File Still exists", filename);
                } else {
                    Helper.oppLog(Log.DEBUG, "FileUtilites:deleteFileFromDisc:Confirmed Success", filename);
                }               
            } else {
                Helper.oppLog(Log.DEBUG, "FileUtilites:deleteFileFromDisc:Failure", filename);
            }
        }
        return ret;
    }
    
    /**
     * Same as the single-path overload, with the file located by folder and name.
     */
    public static Boolean deleteFileFromDisc(final String destPath,final String filename) {
        Boolean ret = false;
        if (destPath == null) {
            ret = false;
        } else {
            if (filename == null) {
                ret = false;
            } else {
                File f = new File(destPath, filename);
                if (f.exists()) {
                    ret = f.delete();
                }

                if (ret) {
                    File g = new File(destPath, filename);
                    if (g.exists()) {
                        Helper.oppLog(Log.DEBUG, "FileUtilites:deleteFileFromDisc:Failure - File Still exists", destPath + "/" + filename);
                    } else {
                        Helper.oppLog(Log.DEBUG, "FileUtilites:deleteFileFromDisc:Confirmed Success", destPath + "/" + filename);
                    }
                } else {
                    Helper.oppLog(Log.DEBUG, "FileUtilites:deleteFileFromDisc:Failure", destPath + "/" + filename);
                }
            }
        }
        return ret;
    }


    /**
     * Directories are never deleted here, even empty ones, and false is returned for them.
     */
    public static Boolean deleteFileFromDisc(File f) {
        Boolean ret = false;
        if (f.isDirectory()) {
            Helper.oppLog(Log.DEBUG, "FileUtilites:deleteFileFromDisc:isDirectory", f.getName());
        } else {
            ret = f.delete();

            if (ret) {
                if (f.exists()) {
                    Helper.oppLog(Log.DEBUG, "FileUtilites:deleteFileFromDisc:Failure - File Still exists", f.getName());
                } else {
                    Helper.oppLog(Log.DEBUG, "FileUtilites:deleteFileFromDisc:Confirmed Success", f.getName());
                }
            } else {
                Helper.oppLog(Log.DEBUG, "FileUtilites:deleteFileFromDisc:Failure", f.getName());
            }
        }
        return ret;
    }


    /**
     * Concatenates every line without its line terminator, so a file holding "<a>" and "<b>" on
     * separate lines returns "<a><b>". A missing file gives an empty string. A read error partway
     * through returns the lines read so far. The text is decoded with the platform's default
     * charset.
     */
    public static String getXMLFile(String path) {
        StringBuilder total = new StringBuilder();
        File f = new File(path);

        InputStream fis = null;
        BufferedInputStream bis = null;
        InputStreamReader isr = null;
        BufferedReader reader = null;
        try {
            fis = new FileInputStream(f);
            bis = new BufferedInputStream(fis);
            isr = new InputStreamReader(bis);
            reader = new BufferedReader(isr);            

            try {
                String line;
                while ((line = reader.readLine()) != null) {                    
                    total.append(line);
                }

            } catch (Exception ex) {
                Helper.oppLog(Log.DEBUG, TAG, ex.toString());
            } finally {                
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    if (isr != null) {
                        isr.close();
                    }
                    if (bis != null) {
                        bis.close();
                    }
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }            
        } catch (Exception ex) {
            Helper.oppLog(Log.DEBUG, TAG, ex.toString());
        }        
        
        
        return total.toString();
    }

}
