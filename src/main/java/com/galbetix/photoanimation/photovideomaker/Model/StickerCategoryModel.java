package com.galbetix.photoanimation.photovideomaker.Model;

/**
 * A sticker category: the path of its thumbnail and whether it is the selected one.
 */
public class StickerCategoryModel {
    private final String path;
    private boolean selected;

    public StickerCategoryModel(String path, boolean selected) {
        this.path = path;
        this.selected = selected;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
