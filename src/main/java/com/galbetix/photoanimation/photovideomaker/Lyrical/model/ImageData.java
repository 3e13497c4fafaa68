/*
 * Mutable record of one image path, a selection flag and a counter that countadd and countremove
 * step by one.
 */
package com.galbetix.photoanimation.photovideomaker.Lyrical.model;

public class ImageData {
    String imagePath;
    Boolean Selected;
    int count;

    public ImageData(String imagePath, Boolean selected, int count) {
        this.imagePath = imagePath;
        this.Selected = selected;
        this.count = count;
    }


    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }


    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void countadd() {
        this.count++;

    }

    public void countremove() {
        this.count--;
        // Only an exact zero clears the flag, e.g. 1 to 0 clears it but 0 to -1 leaves it
        // unchanged.
        if (this.count == 0) {
            Selected = false;
        }
    }
}
