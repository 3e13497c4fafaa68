package com.galbetix.photoanimation.photovideomaker.text;

import android.content.Context;

/**
 * The background colour grid of the text screen: one swatch per colour, as for the text colours.
 */
public class TextBackgroundColorAdapter extends TextColorAdapter {
    public TextBackgroundColorAdapter(int[] colors, Context context) {
        super(colors, context);
    }
}
