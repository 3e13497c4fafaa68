/*
 * Mutable holder for the description of one video effect: its id and title, output size, crop
 * size, duration, asset size, image count, and three string references to a video, an asset bundle
 * and a thumbnail. The constructor fills every field at once. Each field has a plain getter and
 * setter with no checks, so any value, including null or a negative number, is stored as given.
 */
package com.galbetix.photoanimation.photovideomaker.Magic.Model;

public class EffectClass {
    private int assets_size;
    private int crop_height;
    private int crop_width;
    private int duration;
    private int height;
    private String id;
    private String new_assets;
    private String new_video;
    private String newthumbnail;
    private int no_of_image;
    private String title;
    private int width;

    /**
     * Arguments follow a different order from the field list, and neighbouring ints share a type.
     * Width comes before height but crop_height comes before crop_width, so swapped arguments
     * still compile and go unnoticed.
     */
    public EffectClass(String id, String title, int width, int height, int duration, int assets_size, int crop_height, int crop_width, String new_video, String new_assets, String newthumbnail, int no_of_image) {
        this.id = id;
        this.title = title;
        this.width = width;
        this.height = height;
        this.duration = duration;
        this.assets_size = assets_size;
        this.crop_height = crop_height;
        this.crop_width = crop_width;
        this.new_video = new_video;
        this.new_assets = new_assets;
        this.newthumbnail = newthumbnail;
        this.no_of_image = no_of_image;
    }

    /**
     * Getters return the stored values directly, and the String ones are null if null was passed
     * in.
     */
    public int getAssets_size() {
        return this.assets_size;
    }
    public int getCrop_height() {
        return this.crop_height;
    }
    public int getCrop_width() {
        return this.crop_width;
    }
    public int getDuration() {
        return this.duration;
    }
    public int getHeight() {
        return this.height;
    }
    public String getId() {
        return this.id;
    }
    public String getNew_assets() {
        return this.new_assets;
    }
    public String getNew_video() {
        return this.new_video;
    }
    public String getNewthumbnail() {
        return this.newthumbnail;
    }
    public int getNo_of_image() {
        return this.no_of_image;
    }
    public String getTitle() {
        return this.title;
    }
    public int getWidth() {
        return this.width;
    }
    /**
     * Each setter replaces one field only, and nothing keeps width, height, the crop sizes or
     * no_of_image consistent with each other.
     */
    public void setAssets_size(int assets_size) {
        this.assets_size = assets_size;
    }
    public void setCrop_height(int crop_height) {
        this.crop_height = crop_height;
    }
    public void setCrop_width(int crop_width) {
        this.crop_width = crop_width;
    }
    public void setDuration(int duration) {
        this.duration = duration;
    }
    public void setHeight(int height) {
        this.height = height;
    }
    public void setId(String id) {
        this.id = id;
    }
    public void setNew_assets(String new_assets) {
        this.new_assets = new_assets;
    }
    public void setNew_video(String new_video) {
        this.new_video = new_video;
    }
    public void setNewthumbnail(String newthumbnail) {
        this.newthumbnail = newthumbnail;
    }
    public void setNo_of_image(int no_of_image) {
        this.no_of_image = no_of_image;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setWidth(int width) {
        this.width = width;
    }
}
