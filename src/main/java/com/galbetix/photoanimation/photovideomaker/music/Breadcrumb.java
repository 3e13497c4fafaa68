package com.galbetix.photoanimation.photovideomaker.music;

/**
 * One entry of the folder browser's path row: the label it shows and the folder it opens. The
 * constructor takes the label first and the path second.
 */
public final class Breadcrumb {
    String path;
    String label;
    public Breadcrumb(String label, String path) {
        this.label = label;
        this.path = path;
    }
}
