package com.galbetix.photoanimation.photovideomaker.service;

import java.io.File;
import java.util.Comparator;

/**
 * Plain string order of names for frames within one directory. The two-digit padding keeps it
 * numeric up to img99.
 */
final class ImageCreatorService$5 implements Comparator {
    final ImageCreatorService service;

    ImageCreatorService$5(ImageCreatorService imagecreatorservice) {
        service = imagecreatorservice;
    }

    public final int compare(Object obj, Object obj1) {
        File file = (File) obj;
        File file1 = (File) obj1;
        return file.getName().compareTo(file1.getName());
    }
}
