/*
 * Holds one downloadable sticker entry: a name, an icon string, a zip string and an integer zip
 * size. These are public fields that the getters and setters also reach.
 */
package com.galbetix.photoanimation.photovideomaker.Model;

public class DownlaodSticker {

    public String icon;
    public String name;
    public String zip;

    public int zipSize;

    /**
     * Takes name before icon, unlike the field order, so swapped string arguments still compile.
     */
    public  DownlaodSticker ( String name,String icon,String zip,int zipSize){
        this.name = name;
        this.icon = icon;
        this.zip = zip;
        this.zipSize = zipSize;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getZip() {
        return zip;
    }

    public int getZipSize() {
        return zipSize;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setZipSize(int zipSize) {
        this.zipSize = zipSize;
    }

}
