/*
 * Lets a touch callback report item moves, dismissals and the end of a drag to an adapter.
 */
package com.galbetix.photoanimation.photovideomaker.Magic.helperr;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);

    void onItemClear();
}
