package com.galbetix.photoanimation.photovideomaker.Lyrical.Extra;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

/**
 * Only the XML-inflation constructor exists, so this view cannot be created from a Context alone.
 */
public class SquareCardView extends CardView {

	// --Constructors------------------------------------------------------------

	public SquareCardView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	// --Public methods----------------------------------------------------------

	// Uses the width spec for both dimensions to keep the card square
	@Override
	public void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
