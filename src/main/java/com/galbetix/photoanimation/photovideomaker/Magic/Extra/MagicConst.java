/*
 * Declares an empty public class that holds no fields or methods.
 */
package com.galbetix.photoanimation.photovideomaker.Magic.Extra;

public class MagicConst {
}
