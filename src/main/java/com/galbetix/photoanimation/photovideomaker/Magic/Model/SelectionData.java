/*
 * Records one picked file as a folder index, a second index and its path, all set by the
 * constructor. The setters change each value separately, and nothing checks that the indexes and
 * the path refer to the same file.
 */
package com.galbetix.photoanimation.photovideomaker.Magic.Model;

public class SelectionData {

    int folderIndex;
    int fileIndex;
    String filepath;

    public SelectionData(int folderIndex,int fileIndex,String filepath){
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
