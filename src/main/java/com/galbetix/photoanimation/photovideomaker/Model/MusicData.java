package com.galbetix.photoanimation.photovideomaker.Model;

/**
 * The chosen music track: file path, title and duration.
 */
public class MusicData {
    public String track_data;
    public String track_Title;
    public long track_duration;

    public String getTrack_data() {
        return track_data;
    }
}
