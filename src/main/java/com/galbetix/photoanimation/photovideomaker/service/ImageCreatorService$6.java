package com.galbetix.photoanimation.photovideomaker.service;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by the number in "img<n>.ext" so img10 follows img9. Unparseable names count as 0
 * and sort first.
 */
final class ImageCreatorService$6 implements Comparator {
    final ImageCreatorService service;

    ImageCreatorService$6(ImageCreatorService imagecreatorservice) {
        service = imagecreatorservice;
    }

    // number between the "img" prefix and the extension, 0 if it cannot be parsed
    private static int parseIndex(String s) {
        int i = 0;
        try {
            i = Integer.parseInt(s.substring(3, s.lastIndexOf('.')));
        } catch (Exception exception) {
        }
        return i;
    }

    public final int compare(Object obj, Object obj1) {
        File file = (File) obj;
        File file1 = (File) obj1;
        return parseIndex(file.getName()) - parseIndex(file1.getName());
    }
}
