/*
 * Mutable holder pairing a folder name with its ImageData list; the list is stored and returned by
 * reference, not copied.
 */
package com.galbetix.photoanimation.photovideomaker.Lyrical.model;

import java.util.ArrayList;

public class FolderData {
    String folderName;
    ArrayList<ImageData> imageData;

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public ArrayList<ImageData> getImageData() {
        return imageData;
    }

    public void setImageData(ArrayList<ImageData> data) {
        this.imageData = data;
    }
}
