package com.galbetix.photoanimation.photovideomaker.Lyrical.Retrofit.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of GetLyricalVideo: the template list in data, valid when flag is true.
 */
public class VideoModel {

    @Expose
    @SerializedName("code")
    private Integer code;
    @Expose
    @SerializedName("flag")
    private boolean flag;
    @Expose
    @SerializedName("message")
    private String message;
    @Expose
    @SerializedName("data")
    private Data data;

    public boolean getFlag() {
        return flag;
    }

    public Data getData() {
        return data;
    }
}
