// Replacement for mobile-ffmpeg's StatisticsCallback (com.arthenica:mobile-ffmpeg, served by no
// registry): called on the running thread with the progress of Debian's ffmpeg.
package com.arthenica.mobileffmpeg;

public interface StatisticsCallback {
    void apply(Statistics statistics);
}
