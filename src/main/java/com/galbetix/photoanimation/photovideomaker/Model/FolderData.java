/*
 * Pairs a folder name with its list of ImageData entries. Both start null until their setters run,
 * and the list is stored by reference.
 */
package com.galbetix.photoanimation.photovideomaker.Model;

import java.util.ArrayList;

public class FolderData {

    String folderName;
    ArrayList<ImageData> imageData;

    public String getFolderName() {
        return folderName;
    }

    public ArrayList<ImageData> getImageData() {
        return imageData;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setImageData(ArrayList<ImageData> imageData) {
        this.imageData = imageData;
    }
}
