/*
 * An empty marker interface that view holders implement; it declares no methods.
 */
package com.galbetix.photoanimation.photovideomaker.Magic.helperr;

public interface ItemTouchHelperViewHolder {
}
