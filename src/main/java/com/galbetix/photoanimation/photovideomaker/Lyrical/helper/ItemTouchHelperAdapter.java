/*
 * Methods a list adapter implements so that item moves, swipe dismissals and drag ends change its
 * data.
 */
package com.galbetix.photoanimation.photovideomaker.Lyrical.helper;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemClear();

    void onItemDismiss(int position);
}
