/*
 * Backs the colour grid: each cell's colorSwatch view is painted with the colour at the same
 * index. getItem returns that colour boxed as an Integer.
 */
package com.galbetix.photoanimation.photovideomaker.text;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galbetix.photoanimation.photovideomaker.R;

/**
 * The text colour grid of the text screen: one swatch per colour.
 */
public class TextColorAdapter extends BaseAdapter {
    private final int[] colors;
    private final Context context;

    public TextColorAdapter(int[] colors, Context context) {
        this.colors = colors;
        this.context = context;
    }

    @Override
    public int getCount() {
        return colors.length;
    }

    @Override
    public Object getItem(int position) {
        return colors[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells keep their layout, and only the swatch colour is set again.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_color, parent, false);
        // Colours are ARGB ints, so an alpha byte of 0 gives a transparent swatch.
        view.findViewById(R.id.colorSwatch).setBackgroundColor(colors[position]);
        return view;
    }
}
