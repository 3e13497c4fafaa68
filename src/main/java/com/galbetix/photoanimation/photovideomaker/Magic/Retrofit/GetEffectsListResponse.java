/*
 * Maps a JSON reply about effects onto Java objects through Gson's SerializedName keys: a numeric
 * code, a boolean flag, a message, and a list of effect entries. Each entry (Data) carries an id,
 * a title, three strings under the new_video, newthumbnail and new_assets keys, and integer sizes,
 * counts and dimensions. Gson writes the private fields directly by key name, so the getters and
 * setters serve the app's own code. A key missing from the JSON leaves its field at the Java
 * default.
 */
package com.galbetix.photoanimation.photovideomaker.Magic.Retrofit;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetEffectsListResponse {

    @SerializedName(value = "code")
    private int code;

    @SerializedName(value = "flag")
    private boolean flag;

    /**
     * Null rather than empty when the "data" key is missing or null, so callers should check
     * before iterating.
     */
    @SerializedName(value = "data")
    private List<Data> data;

    @SerializedName(value = "message")
    private String message;

    public int getCode() {
        return code;
    }


    public void setCode(int code) {
        this.code = code;
    }


    public List<Data> getData() {
        return data;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * A non-static inner class, so code outside that builds one with new needs an enclosing
     * GetEffectsListResponse instance, as in outer.new Data().
     */
    public class Data {


        @SerializedName(value = "id")
        private String id;

        @SerializedName(value = "title")
        private String title;

        /**
         * The strings under the new_video, newthumbnail and new_assets keys are kept exactly as
         * sent, and nothing here checks or parses them.
         */
        @SerializedName(value = "new_video")
        private String new_video;

        @SerializedName(value = "newthumbnail")
        private String newthumbnail;

        @SerializedName(value = "new_assets")
        private String new_assets;

        /**
         * A plain int with no unit stated; Gson rejects a JSON value with a fraction or beyond int
         * range instead of rounding it.
         */
        @SerializedName(value = "duration")
        private int duration;

        @SerializedName(value = "assets_size")
        private int assets_size;

        @SerializedName(value = "no_of_image")
        private int no_of_image;

        @SerializedName(value = "width")
        private int width;

        @SerializedName(value = "height")
        private int height;

        /**
         * The crop size comes from its own keys, separate from width and height, and nothing here
         * ties the two pairs together.
         */
        @SerializedName(value = "crop_width")
        private int crop_width;

        @SerializedName(value = "crop_height")
        private int crop_height;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getNew_video() {
            return new_video;
        }

        public void setNew_video(String new_video) {
            this.new_video = new_video;
        }

        public String getNewthumbnail() {
            return newthumbnail;
        }

        public void setNewthumbnail(String newthumbnail) {
            this.newthumbnail = newthumbnail;
        }

        public String getNew_assets() {
            return new_assets;
        }

        public void setNew_assets(String new_assets) {
            this.new_assets = new_assets;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public int getAssets_size() {
            return assets_size;
        }

        public void setAssets_size(int assets_size) {
            this.assets_size = assets_size;
        }

        public int getNo_of_image() {
            return no_of_image;
        }

        public void setNo_of_image(int no_of_image) {
            this.no_of_image = no_of_image;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getCrop_width() {
            return crop_width;
        }

        public void setCrop_width(int crop_width) {
            this.crop_width = crop_width;
        }

        public int getCrop_height() {
            return crop_height;
        }

        public void setCrop_height(int crop_height) {
            this.crop_height = crop_height;
        }
    }

}
