// Replacement for the modified ExoMedia fork's prepared listener (the fork is not served).
package com.devbrackets.android.exomedia.listener;

public interface OnPreparedListener {
    void onPrepared();
}
