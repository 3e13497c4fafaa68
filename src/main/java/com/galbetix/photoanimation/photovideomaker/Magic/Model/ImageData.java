/*
 * Describes one picture by its path, folder, album and id, plus a counter of how many times it has
 * been picked and a selection flag. countadd and countremove move the counter by one, and only
 * countremove touches the flag.
 */
package com.galbetix.photoanimation.photovideomaker.Magic.Model;

import android.text.TextUtils;

public class ImageData{
    public String imagePath;
    public String folderName;
    public long id;
    public int imageCount = 0;
    public String imageAlbum;
    /**
     * The flag is boxed, so it stays null until setSelected is called, and unboxing the getter's
     * result before then throws a NullPointerException.
     */
    Boolean Selected;
    int count ;

    public void countadd(){
        count++;

    }

    /**
     * Selection is cleared only on the step that lands exactly on zero: from 1 the count becomes 0
     * and the image is deselected, while a call at 0 gives -1 and leaves the flag alone.
     */
    public void countremove(){
        count--;
        if(getCount()==0){
            setSelected(false);
        }
    }
    public int getCount() {
        return count;
    }

    public long getId() {
        return id;
    }

    public String getImageAlbum() {
        return imageAlbum;
    }

    public String getImagePath() {
        return imagePath;
    }

    public Boolean getSelected() {
        return Selected;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImageAlbum(String imageAlbum) {
        this.imageAlbum = imageAlbum;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setSelected(Boolean selected) {
        Selected = selected;
    }

    @Override
    public String toString() {
        if (TextUtils.isEmpty(imagePath)){
            return super.toString();
        }else{
            // The text shows imageCount, not the count field that countadd and countremove change.
            return "ImageData { imagePath=" + this.imagePath + "," + "folderName" + "=" + this.folderName + "," + "imageCount" + "=" + this.imageCount + " }";
        }
    }
}
