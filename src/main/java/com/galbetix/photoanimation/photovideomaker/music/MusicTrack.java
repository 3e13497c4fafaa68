package com.galbetix.photoanimation.photovideomaker.music;

/**
 * The constructor takes the label first and the path second.
 */
public final class MusicTrack {
    String path;
    String label;
    public MusicTrack(String label, String path) {
        this.label = label;
        this.path = path;
    }
}
