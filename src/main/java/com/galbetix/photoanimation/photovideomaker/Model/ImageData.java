/*
 * Describes one gallery image by id, path, album and folder name. It also keeps a counter and a
 * selection flag, and countremove clears the flag when the counter falls to zero.
 */
package com.galbetix.photoanimation.photovideomaker.Model;

import android.text.TextUtils;

public class ImageData {

    public long id;
    public String imagePath, imageAlbum, folderName;
    public int imageCount = 0;
    int count;
    /**
     * Boxed and null until setSelected runs, so unboxing getSelected() before then throws a
     * NullPointerException.
     */
    Boolean Selected;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void countadd() {
        count++;
    }

    public void countremove() {
        count--;
        // Only an exact 0 clears the selection; for example, a count of 1 drops to 0 and
        // deselects.
        if (getCount() == 0) {
            setSelected(false);
        }
    }

    public ImageData() {
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {

        return id;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setImageAlbum(String imageAlbum) {
        this.imageAlbum = imageAlbum;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getImageAlbum() {
        return imageAlbum;
    }

    public void setSelected(Boolean selected) {
        Selected = selected;
    }

    public Boolean getSelected() {
        return Selected;
    }

    @Override
    public String toString() {
        // A null or empty path falls back to Object's default form.
        if (TextUtils.isEmpty(imagePath))
            return super.toString();
        else
            return "ImageData { imagePath="+imagePath+",folderName="+folderName+",imageCount="+imageCount+" }";
    }
}
