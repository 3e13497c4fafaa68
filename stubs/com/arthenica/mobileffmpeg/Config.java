// Replacement for mobile-ffmpeg's Config (com.arthenica:mobile-ffmpeg, served by no registry):
// holds the statistics callback and the last exit code of Debian's ffmpeg run by FFmpeg.
package com.arthenica.mobileffmpeg;

public class Config {

    static volatile StatisticsCallback statisticsCallback;
    static volatile int lastReturnCode;

    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }

    public static int getLastReturnCode() {
        return lastReturnCode;
    }
}
