package com.galbetix.photoanimation.photovideomaker.Magic.Extra;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Utility class for performing operations on Json file.
 */
public class JsonFileManager {


    /**
     * A static method to read and return the contents of the Json file.
     * @param fileLocation location of the json file
     * @return String which contains contents of the json file, or an empty string on failure.
     */

    public static String readFile(String fileLocation){
        String returnValue = "";
        try {
            // InputStreamReader here decodes with the platform default charset.
            InputStream fis =  new FileInputStream(new File(fileLocation));
            BufferedReader in = new BufferedReader(new InputStreamReader(fis));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = in.readLine())!=null) sb.append(line);
            fis.close();
            returnValue =  sb.toString();
        }catch (Throwable xcp) {
            Log.e("FileException>>>>",Log.getStackTraceString(xcp));
        }
        return returnValue;
    }
}
