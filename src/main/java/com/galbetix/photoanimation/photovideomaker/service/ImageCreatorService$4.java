package com.galbetix.photoanimation.photovideomaker.service;

import java.io.File;
import java.util.Comparator;

/**
 * Plain string order of names, so "10" sorts before "9"; used for the theme subdirectories.
 */
final class ImageCreatorService$4 implements Comparator {
    final ImageCreatorService service;

    ImageCreatorService$4(ImageCreatorService imagecreatorservice) {
        service = imagecreatorservice;
    }

    public final int compare(Object obj, Object obj1) {
        File file = (File) obj;
        File file1 = (File) obj1;
        return file.getName().compareTo(file1.getName());
    }
}
