/*
 * Extracts every entry of a zip, from a path or an open stream, beneath a destination folder and
 * recreates the archive's folder structure.
 */
package com.galbetix.photoanimation.photovideomaker.Utill;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks zip archives into a folder.
 */
public final class FileMover {
    public static void unzip(String zipPath, String destDir) throws IOException {
        try (InputStream in = new FileInputStream(zipPath)) {
            unzip(in, destDir);
        }
    }

    /**
     * Closing the ZipInputStream at the end also closes the stream passed in.
     */
    public static void unzip(InputStream zip, String destDir) throws IOException {
        ZipInputStream in = new ZipInputStream(zip);
        byte[] buffer = new byte[8192];
        ZipEntry entry;
        while ((entry = in.getNextEntry()) != null) {
            File file = new File(destDir, entry.getName());
            if (entry.isDirectory()) {
                file.mkdirs();
                continue;
            }
            // Zips may list a file before its folder entry, or without one, so the parent folders
            // are made first.
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                int n;
                // read returns only the current entry's bytes and stops at its end; getNextEntry
                // then moves to the next one.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
        }
        in.close();
    }
}
