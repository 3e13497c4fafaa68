package com.galbetix.photoanimation.photovideomaker.Model;

/**
 * An overlay theme on disk: its name, thumbnail path and frame folder.
 */
public class Theme {
    private final String name;
    private final String icon;
    private final String zip;

    public Theme(String name, String icon, String zip) {
        this.name = name;
        this.icon = icon;
        this.zip = zip;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getZip() {
        return zip;
    }
}
