// Replacement for the modified ExoMedia fork's completion listener (the fork is not served); callers may
// leave onCompletion out.
package com.devbrackets.android.exomedia.listener;

public interface OnCompletionListener {
    default void onCompletion() {
    }
}
