/*
 * A callback an adapter invokes to ask its host to begin dragging a row.
 */
package com.galbetix.photoanimation.photovideomaker.Magic.helperr;

import androidx.recyclerview.widget.RecyclerView;

public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
