/*
 * Empty marker interface for view holders: it declares no methods.
 */
package com.galbetix.photoanimation.photovideomaker.Lyrical.helper;

public interface ItemTouchHelperViewHolder {
}
