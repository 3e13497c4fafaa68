package com.galbetix.photoanimation.photovideomaker.Model;

import java.util.Date;

/**
 * A file or folder row of the audio file browser.
 */
public class FileItem {
    private final String name;
    private final String path;
    private final String dateModified;
    private final boolean isFile;
    private final boolean isDirectory;
    private final boolean selected;
    private final long size;
    private final Date dateCreated;
    private final boolean isHidden;

    public FileItem(String name, String path, String dateModified, boolean isFile, boolean isDirectory,
                    boolean selected, long size, Date dateCreated, boolean isHidden) {
        this.name = name;
        this.path = path;
        this.dateModified = dateModified;
        this.isFile = isFile;
        this.isDirectory = isDirectory;
        this.selected = selected;
        this.size = size;
        this.dateCreated = dateCreated;
        this.isHidden = isHidden;
    }

    public String getName() {
        return name;
    }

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
