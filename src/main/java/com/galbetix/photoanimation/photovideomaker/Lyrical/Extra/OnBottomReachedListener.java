/*
 * Empty interface that declares no methods.
 */
package com.galbetix.photoanimation.photovideomaker.Lyrical.Extra;

public interface OnBottomReachedListener {
}
