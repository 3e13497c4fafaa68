/*
 * Backs the font grid: each cell is a TextView whose typeface is loaded from the asset at the same
 * index. getItem returns that path, and getItemId returns the position.
 */
package com.galbetix.photoanimation.photovideomaker.text;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galbetix.photoanimation.photovideomaker.R;

/**
 * The font grid of the text screen: one sample per font, drawn in that font.
 */
public class FontAdapter extends BaseAdapter {
    private final String[] fontPaths;
    private final Context context;

    /** fontPaths are asset paths such as "fonts/a.ttf". */
    public FontAdapter(String[] fontPaths, Context context) {
        this.fontPaths = fontPaths;
        this.context = context;
    }

    @Override
    public int getCount() {
        return fontPaths.length;
    }

    @Override
    public Object getItem(int position) {
        return fontPaths[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused and only its typeface changes. The cast requires item_font's
        // root to be a TextView.
        TextView sample = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_font, parent, false));
        // createFromAsset loads the font again on each bind, including recycled cells.
        sample.setTypeface(Typeface.createFromAsset(context.getAssets(), fontPaths[position]));
        return sample;
    }
}
