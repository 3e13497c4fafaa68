/*
 * Text view that, on creation, applies the bundled Roboto light font asset with bold style.
 * TextView fakes the bold on its paint when the face itself is not bold.
 */
package com.galbetix.photoanimation.photovideomaker.Utill;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewCustomLight extends AppCompatTextView {
    public TextViewCustomLight(Context context, AttributeSet attr) {
        super(context, attr);
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "font/ROBOTO-LIGHT_0.TTF");
        setTypeface(typeface, Typeface.BOLD);
    }
}
