/*
 * Mutable record of a chosen file: a folder index, a file index within that folder and the file's
 * path. Each setter replaces its field, and nothing checks the indices against any range.
 */
package com.galbetix.photoanimation.photovideomaker.Lyrical.model;

public class SelectionData {
    int folderIndex;
    int fileIndex;
    String filepath;

    public SelectionData(int folderIndex, int fileIndex, String filepath) {
        this.folderIndex = folderIndex;
        this.fileIndex = fileIndex;
        this.filepath = filepath;
    }


    public int getFolderIndex() {
        return folderIndex;
    }

    public void setFolderIndex(int folderIndex) {
        this.folderIndex = folderIndex;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public int getFileIndex() {
        return fileIndex;
    }

    public void setFileIndex(int fileIndex) {
        this.fileIndex = fileIndex;
    }
}
