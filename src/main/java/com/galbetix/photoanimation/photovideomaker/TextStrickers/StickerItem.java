package com.galbetix.photoanimation.photovideomaker.TextStrickers;

/**
 * A sticker placed on an editing screen and its position in CacheManager.selectedStickers.
 */
public class StickerItem {
    public ClgSingleFingerView stickerView;
    public int index;

    public StickerItem(ClgSingleFingerView stickerView, int index) {
        this.stickerView = stickerView;
        this.index = index;
    }
}
