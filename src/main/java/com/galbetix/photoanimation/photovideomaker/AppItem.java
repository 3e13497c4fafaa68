/*
 * A plain holder for one more-apps entry: five public strings, rating among them kept as text, all
 * filled by the constructor and changeable afterwards.
 */
package com.galbetix.photoanimation.photovideomaker;

/**
 * One app of the server's more-apps list.
 */
public class AppItem {
    public String name;
    public String link;
    public String iconUrl;
    public String description;
    public String rating;

    public AppItem(String name, String link, String iconUrl, String description, String rating) {
        this.name = name;
        this.link = link;
        this.iconUrl = iconUrl;
        this.description = description;
        this.rating = rating;
    }
}
