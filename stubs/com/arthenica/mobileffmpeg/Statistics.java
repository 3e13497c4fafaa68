// Replacement for mobile-ffmpeg's Statistics (com.arthenica:mobile-ffmpeg, served by no registry):
// the progress of Debian's ffmpeg as run by FFmpeg.
package com.arthenica.mobileffmpeg;

public class Statistics {

    private final int time;

    Statistics(int time) {
        this.time = time;
    }

    /** Output time reached so far, in milliseconds. */
    public int getTime() {
        return time;
    }
}
