/*
 * Holds one template's sixteen values as final fields set once by the constructor;
 * getOriginalVideo is the only accessor shown. The numeric fields are boxed Integers, so any of
 * them may be null when a reply leaves it out.
 */
package model;

/**
 * One lyrical template as the player controls keep it: the values of the list reply's item.
 */
public class VideoInfo {
    private final Integer id;
    private final String title;
    private final String originalVideo;
    private final String blackScreenVideo;
    private final Integer isDownload;
    private final Integer isView;
    private final String thumbnail;
    private final String songName;
    private final String musicPartner;
    private final Integer imgCount;
    private final String createdAt;
    private final Integer originalVideoSize;
    private final Integer blackScreenVideoSize;
    private final String datetime;
    private final Integer second;
    private final String overlayImage;

    /**
     * Many parameters share a type, so swapping two Strings or two Integers still compiles.
     * Callers must pass values in exactly this order, which matches the field order.
     */
    public VideoInfo(Integer id, String title, String originalVideo, String blackScreenVideo, Integer isDownload, Integer isView, String thumbnail, String songName, String musicPartner, Integer imgCount, String createdAt, Integer originalVideoSize, Integer blackScreenVideoSize, String datetime, Integer second, String overlayImage) {
        this.id = id;
        this.title = title;
        this.originalVideo = originalVideo;
        this.blackScreenVideo = blackScreenVideo;
        this.isDownload = isDownload;
        this.isView = isView;
        this.thumbnail = thumbnail;
        this.songName = songName;
        this.musicPartner = musicPartner;
        this.imgCount = imgCount;
        this.createdAt = createdAt;
        this.originalVideoSize = originalVideoSize;
        this.blackScreenVideoSize = blackScreenVideoSize;
        this.datetime = datetime;
        this.second = second;
        this.overlayImage = overlayImage;
    }

    /**
     * Returns the link or path exactly as given to the constructor; null if none was passed.
     */
    public String getOriginalVideo() {
        return originalVideo;
    }
}
