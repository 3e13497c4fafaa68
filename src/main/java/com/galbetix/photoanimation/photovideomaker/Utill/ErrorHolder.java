/*
 * Mutable box for a single Throwable; the field stays null until code assigns it.
 */
package com.galbetix.photoanimation.photovideomaker.Utill;

public final class ErrorHolder {
    public Throwable throwable;
}
