/*
 * Text view that, on creation, applies the bundled Lato regular font asset with bold style.
 * TextView fakes the bold on its paint when the face itself is not bold.
 */
package com.galbetix.photoanimation.photovideomaker.Utill;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewCustom extends AppCompatTextView {
    public TextViewCustom(Context context, AttributeSet attr) {
        super(context, attr);
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "font/LATO-REGULAR_1.TTF");
        setTypeface(typeface, Typeface.BOLD);
    }
}
