/*
 * Checked text view that replaces any typeface passed to setTypeface(Typeface, int) with the
 * bundled Roboto regular font asset, and drops the requested style.
 */
package com.galbetix.photoanimation.photovideomaker.Utill;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class CheckedTextViewC extends androidx.appcompat.widget.AppCompatCheckedTextView {

    public CheckedTextViewC(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        // In the layout editor the call does nothing, so no typeface is applied there.
        if (!isInEditMode()) {
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "font/ROBOTO-REGULAR_0.TTF");
            super.setTypeface(typeface);
        }
    }
}
