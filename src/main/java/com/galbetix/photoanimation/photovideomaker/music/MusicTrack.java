package com.galbetix.photoanimation.photovideomaker.music;

/**
 * The constructor takes the path first and the label second.
 */
public final class MusicTrack {
    String label;
    String path;
    public MusicTrack(String str, String str2) {
        this.path = str;
        this.label = str2;
    }
}
