/*
 * Pairs a folder name with its list of images. ImageData here is the class from the same Model
 * package, and the getter hands back the stored list itself, so changes to that list change this
 * object.
 */
package com.galbetix.photoanimation.photovideomaker.Magic.Model;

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
