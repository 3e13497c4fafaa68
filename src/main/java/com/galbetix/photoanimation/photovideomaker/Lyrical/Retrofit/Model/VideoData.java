/*
 * Gson model of one video item that maps snake_case JSON keys onto Java fields through
 * @SerializedName. Several keys are renamed, such as digital_thumbnail to thumbnail and
 * black_screen_video to blackScreenVideo. Every field is a boxed Integer or String, so a key
 * missing from the JSON leaves the field null rather than zero.
 */
package com.galbetix.photoanimation.photovideomaker.Lyrical.Retrofit.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VideoData {

    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("original_video")
    private String originalVideo;
    /**
     * Keeps the JSON key as its Java name, so its accessors are getOverlay_image and
     * setOverlay_image.
     */
    @Expose
    @SerializedName("overlay_image")
    private String overlay_image;
    /**
     * Filled from the digital_thumbnail key, not from a key named thumbnail.
     */
    @Expose
    @SerializedName("digital_thumbnail")
    private String thumbnail;
    @Expose
    @SerializedName("black_screen_video")
    private String blackScreenVideo;
    /**
     * Integer rather than int, so unboxing a missing value to int throws NullPointerException.
     */
    @Expose
    @SerializedName("is_view")
    private Integer isView;
    @Expose
    @SerializedName("is_download")
    private Integer isDownload;
    @Expose
    @SerializedName("img_count")
    private Integer imgCount;
    @Expose
    @SerializedName("song_name")
    private String songName;
    @Expose
    @SerializedName("music_partner")
    private String musicPartner;
    /**
     * Sizes are Integer, so a JSON value above 2147483647 makes Gson fail to parse instead of
     * storing it.
     */
    @Expose
    @SerializedName("original_video_size")
    private Integer originalVideoSize;
    @Expose
    @SerializedName("black_screen_video_size")
    private Integer blackScreenVideoSize;
    /**
     * datetime and created_at stay as raw strings; no date parsing happens here.
     */
    @Expose
    @SerializedName("datetime")
    private String datetime;
    @Expose
    @SerializedName("second")
    private Integer second;
    @Expose
    @SerializedName("created_at")
    private String createdAt;

    /**
     * Getters return the fields as stored, which may be null.
     */
    public String getBlackScreenVideo() {
        return blackScreenVideo;
    }

    public Integer getBlackScreenVideoSize() {
        return blackScreenVideoSize;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDatetime() {
        return datetime;
    }

    public Integer getId() {
        return id;
    }

    public Integer getImgCount() {
        return imgCount;
    }

    public Integer getIsDownload() {
        return isDownload;
    }

    public Integer getIsView() {
        return isView;
    }

    public String getMusicPartner() {
        return musicPartner;
    }

    public String getOriginalVideo() {
        return originalVideo;
    }

    public Integer getOriginalVideoSize() {
        return originalVideoSize;
    }

    public String getOverlay_image() {
        return overlay_image;
    }

    public Integer getSecond() {
        return second;
    }

    public String getSongName() {
        return songName;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Gson writes the fields directly by reflection without calling these setters; they serve code
     * that builds or edits instances by hand.
     */
    public void setBlackScreenVideo(String blackScreenVideo) {
        this.blackScreenVideo = blackScreenVideo;
    }

    public void setBlackScreenVideoSize(Integer blackScreenVideoSize) {
        this.blackScreenVideoSize = blackScreenVideoSize;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setImgCount(Integer imgCount) {
        this.imgCount = imgCount;
    }

    public void setIsDownload(Integer isDownload) {
        this.isDownload = isDownload;
    }

    public void setIsView(Integer isView) {
        this.isView = isView;
    }

    public void setMusicPartner(String musicPartner) {
        this.musicPartner = musicPartner;
    }

    public void setOriginalVideo(String originalVideo) {
        this.originalVideo = originalVideo;
    }

    public void setOriginalVideoSize(Integer originalVideoSize) {
        this.originalVideoSize = originalVideoSize;
    }

    public void setOverlay_image(String overlay_image) {
        this.overlay_image = overlay_image;
    }

    public void setSecond(Integer second) {
        this.second = second;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
