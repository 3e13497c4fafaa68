/*
 * Gson model of a response that holds a count, an exclude string and a list of VideoData items.
 */
package com.galbetix.photoanimation.photovideomaker.Lyrical.Retrofit.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Data {

    @Expose
    @SerializedName("count")
    private Integer count;
    @Expose
    @SerializedName("exclude")
    private String exclude;
    @Expose
    @SerializedName("data")
    private List<VideoData> data = null;

    public void addData(List<VideoData> videoData){
        data.addAll(videoData);
    }

    public Integer getCount() {
        return count;
    }

    public List<VideoData> getData() {
        return data;
    }

    public String getExclude() {
        return exclude;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public void setData(List<VideoData> data) {
        this.data = data;
    }

    public void setExclude(String exclude) {
        this.exclude = exclude;
    }
}
