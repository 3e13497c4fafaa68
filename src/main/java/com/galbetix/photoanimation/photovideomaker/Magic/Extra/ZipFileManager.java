/*
 * Extracts every entry of a zip archive into a folder, creating missing directories and
 * overwriting existing files. Each entry name is first resolved against the target folder and
 * skipped if it would land outside it. Any error ends extraction and is logged, and files already
 * written stay in place.
 */
package com.galbetix.photoanimation.photovideomaker.Magic.Extra;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipFileManager {

    /**
     * Static method to unzip a zip file from a given zip file location.
     * @param zipFile zip file location
     * @param location where to copy the unzipped contents.
     */
    public static void unzip(String zipFile, String location) {
        try {
            File dir = new File(location);
            if (!dir.isDirectory()) {
             dir.mkdirs();
            }
            ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry zipEntry = null;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                if (!isInsideDirectory(dir, zipEntry.getName())) {
                    Log.e("UnZipException", "Skipping entry outside target directory: " + zipEntry.getName());
                    continue;
                }
                // The name is appended to location as plain text, so location should end with a
                // separator: "/out/" and "a/b.png" give "/out/a/b.png".
                String path = location + zipEntry.getName();
                if (zipEntry.isDirectory()) {
                    File folder = new File(path);
                    if(!folder.isDirectory()) {
                        folder.mkdirs();
                    }
                } else {
                    // An archive need not list a file's folders as entries of their own.
                    new File(path).getParentFile().mkdirs();
                    // The file is opened with append set to false, so an existing file of the same
                    // name is replaced rather than extended.
                    FileOutputStream fileOutputStream = new FileOutputStream(path, false);
                    byte[] buffer = new byte[1024];
                    for (int size = 0; (size = zipInputStream.read(buffer)) != -1; ) {
                        fileOutputStream.write(buffer, 0, size);
                    }
                    zipInputStream.closeEntry();
                    fileOutputStream.close();
                }
            }
            zipInputStream.close();
        } catch (Throwable xcp) {
            xcp.printStackTrace();
            Log.e("UnZipException",Log.getStackTraceString(xcp));
        }
    }

    /**
     * Canonical paths resolve "..", "." and symbolic links, so an entry "../x" under "/out"
     * becomes "/x" and is rejected. Adding the separator to the prefix keeps a sibling such as
     * "/out2/x" from matching the base "/out".
     */
    private static boolean isInsideDirectory(File dir, String name) throws IOException {
        String base = dir.getCanonicalPath();
        String target = new File(dir, name).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

}
