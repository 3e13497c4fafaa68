package com.galbetix.photoanimation.photovideomaker.Model;

/**
 * One track of the server's music list.
 */
public class OnlineMusic {
    public int id;
    public String title;
    public String assets;
    public int assets_size;
    public String duration;
}
