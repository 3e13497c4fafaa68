package com.galbetix.photoanimation.photovideomaker.TextStrickers;

/**
 * A sticker placed on an editing screen; the index is its position in
 * CacheManager.selectedStickers.
 */
public class StickerItem {
    public ClgSingleFingerView stickerView;

    public StickerItem(ClgSingleFingerView stickerView, int index) {
        this.stickerView = stickerView;
    }
}
