package com.galbetix.photoanimation.photovideomaker.Magic.Extra;

import android.text.TextUtils;

/**
 * The class which contains the information of a single image: the imagePath, folderName and imageCount.
 */
public class ImageData {
    public String imagePath;
    public String folderName;
    public int imageCount = 0;

    @Override
    public String toString() {
        // Without an image path this falls back to Object's default string of class name and hash
        // code.
        if (TextUtils.isEmpty(imagePath)){
            return super.toString();
        }else{
            return "ImageData { imagePath=" + this.imagePath + "," + "folderName" + "=" + this.folderName + "," + "imageCount" + "=" + this.imageCount + " }";
        }
    }
}
