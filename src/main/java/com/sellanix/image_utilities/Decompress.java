package com.sellanix.image_utilities;

import Helpers.Helper;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts every entry of the zip file into the target directory, keeping each entry's path
 * relative to it.
 */
public class Decompress {
    private String _zipFile;
    private String _location;
    public static String TAG = "com.sellanix.image_utilities.Decompress";

    public Decompress(String zipFile, String location) {
        _zipFile = zipFile;
        _location = location;
        // Creates the target directory up front, so extraction can write into it.
        _dirChecker("");

    }

    public void unzip() {
        FileInputStream fin = null;
        ZipInputStream zin= null;
        try {
            fin = new FileInputStream(_zipFile);
            zin = new ZipInputStream(fin);
            FileOutputStream fout = null;
            BufferedOutputStream bos = null;
            try {
                ZipEntry ze;
                int FILE_BUFFER_MAX = 2048;
                byte[] buffer = new byte[FILE_BUFFER_MAX];
                while ((ze = zin.getNextEntry()) != null) {
                    Helper.oppLog(Log.DEBUG, TAG, "BEGIN_Unzipping :" + ze.getName());

                    // Canonical paths resolve "..", so an entry such as "../x" that would land
                    // outside the target directory is logged and skipped.
                    if (!_isInsideLocation(new File(_location + "/" + ze.getName()))) {
                        Helper.oppLog(Log.ERROR, TAG, "Skipping entry outside of target folder :" + ze.getName());
                        continue;
                    }

                    File destFile = new File(_location, ze.getName());
                    File destinationParent = destFile.getParentFile();
                    // FileOutputStream does not create missing directories, so an entry's parents
                    // are made before the entry is written.
                    destinationParent.mkdirs();

                    if (ze.isDirectory()) {
                        _dirChecker(ze.getName());
                    } else {
                        fout = new FileOutputStream(_location + "/" + ze.getName());
                        bos = new BufferedOutputStream(fout,buffer.length);

                        int size;
                        // read returns -1 at the end of the current entry, not the end of the
                        // archive.
                        while ((size = zin.read(buffer, 0, buffer.length)) != -1) {
                            bos.write(buffer, 0, size);
                        }

                        // The entry's streams are closed and nulled here, so the finally block
                        // only closes streams that a failure left open.
                        if (bos != null) {
                            bos.flush();
                            bos.close();
                            bos = null;
                        }
                        if (fout != null) {
                            fout.close();
                            fout = null;
                        }

                    }
                    Helper.oppLog(Log.DEBUG, TAG, "END_Unzipping :" + ze.getName());
                }
            } catch (Exception e) {
                // Any failure ends the whole extraction, and entries already written stay on disk.
                Helper.oppLog(Log.ERROR,"Exception",e.toString());
            } finally {
                // release the streams of an entry left open by a failure
                if (bos != null) {
                    bos.flush();
                    bos.close();
                }
                if (fout != null) {
                    fout.flush();
                    fout.close();
                }
                if (zin != null) {
                    zin.closeEntry();
                }
            }
        } catch (Exception e) {
            Helper.oppLog(Log.ERROR, "Decompress", e.toString());
        }finally {
            try {
                if (zin!=null) {
                    zin.close();
                }
                if (fin!=null) {
                    fin.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private boolean _isInsideLocation(File file) throws IOException {
        String base = new File(_location + "/").getCanonicalPath();
        String target = file.getCanonicalPath();
        // The separator keeps a sibling from passing. For example, base "/data/out" must not
        // accept "/data/out2/a".
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    private void _dirChecker(String dir) {
        File f = new File(_location + "/" + dir);

        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }
}
