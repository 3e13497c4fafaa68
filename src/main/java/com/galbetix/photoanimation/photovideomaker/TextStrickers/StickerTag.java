package com.galbetix.photoanimation.photovideomaker.TextStrickers;

/**
 * The tag of a sticker view: its index among the placed stickers and its text, if any.
 */
public class StickerTag {
    public int index;
    public String text;

    public StickerTag(int index, String text) {
        this.index = index;
        this.text = text;
    }
}
