package com.galbetix.photoanimation.photovideomaker.TextStrickers;

/**
 * The tag of a sticker view, made from its index among the placed stickers and its text, if any.
 */
public class StickerTag {
    public StickerTag(int index, String text) {
    }
}
