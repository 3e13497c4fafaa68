// Replacement for the GradientTextView library's view (not served): a plain TextView, which is all its
// callers use (setText).
package com.cbr.gradienttextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class GradientTextView extends TextView {
    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
