/*
 * Records one picked file as a folder index, a file index within that folder, and its path.
 */
package com.galbetix.photoanimation.photovideomaker.Model;

public class SelectionData {
    int folderIndex = 0;
    int fileIndex = 0;
    String filepath = "";

    /**
     * The only constructor sets all three fields, so the declared defaults of 0, 0 and an empty
     * path are always replaced.
     */
    public SelectionData(int folderIndex, int fileIndex, String filepath) {
        this.folderIndex = folderIndex;
        this.fileIndex = fileIndex;
        this.filepath = filepath;
    }

    public int getFileIndex() {
        return fileIndex;
    }

    public String getFilepath() {
        return filepath;
    }

    public int getFolderIndex() {
        return folderIndex;
    }

    public void setFileIndex(int fileIndex) {
        this.fileIndex = fileIndex;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public void setFolderIndex(int folderIndex) {
        this.folderIndex = folderIndex;
    }

}
