// Replacement for mobile-ffmpeg's FFmpeg (com.arthenica:mobile-ffmpeg, served by no registry):
// runs Debian's ffmpeg program with the same arguments and reports its progress time.
package com.arthenica.mobileffmpeg;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    /** Runs ffmpeg with these arguments, blocks until it ends and returns (and stores) its exit code. */
    public static int execute(String[] arguments) {
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-nostats", "-progress", "pipe:1"));
        command.addAll(Arrays.asList(arguments));
        int rc;
        Process process = null;
        try {
            process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
            BufferedReader progress = new BufferedReader(new InputStreamReader(process.getInputStream()));
            for (String line; (line = progress.readLine()) != null; ) {
                StatisticsCallback callback = Config.statisticsCallback;
                if (line.startsWith("out_time_us=") && callback != null) {
                    try {
                        callback.apply(new Statistics((int) (Long.parseLong(line.substring(12)) / 1000)));
                    } catch (NumberFormatException notYetKnown) {
                        // ffmpeg writes N/A before the first frame is out
                    }
                }
            }
            rc = process.waitFor();
        } catch (Exception e) {
            Log.e("mobile-ffmpeg", "ffmpeg could not run", e);
            if (process != null) process.destroy();
            rc = 1;
        }
        Config.lastReturnCode = rc;
        return rc;
    }

    /** Splits the command on spaces, as mobile-ffmpeg does for a command without quotes. */
    public static int execute(String command) {
        return execute(command.trim().split(" +"));
    }
}
