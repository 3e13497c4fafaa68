/*
 * Holds one row of the audio file browser as a fixed name, path and file and folder flags, set
 * once by the constructor and read through getters.
 */
package com.galbetix.photoanimation.photovideomaker.Model;

import java.util.Date;

/**
 * A file or folder row of the audio file browser.
 */
public class FileItem {
    private final String name;
    private final String path;
    private final boolean isFile;
    private final boolean isDirectory;

    /**
     * Only the name, the path and the two flags are stored; the other arguments are accepted but
     * not kept.
     */
    public FileItem(String name, String path, String dateModified, boolean isFile, boolean isDirectory,
                    boolean selected, long size, Date dateCreated, boolean isHidden) {
        this.name = name;
        this.path = path;
        this.isFile = isFile;
        this.isDirectory = isDirectory;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the constructor's path unchanged; the name is stored separately and is not derived
     * from it.
     */
    public String getPathFile() {
        return path;
    }

    public boolean isFile() {
        return isFile;
    }

    public boolean isDirectory() {
        return isDirectory;
    }
}
