package com.galbetix.photoanimation.photovideomaker.Magic.Crop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.galbetix.photoanimation.photovideomaker.Utill.AppPaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saving and capturing for the crop screen.
 */
public class Function {

    /**
     * Writes the bitmap as a JPEG named after the source file into the app's crop folder, so the
     * user's photo stays as it is, and returns the new file's path.
     */
    public static String saveBitmap(String sourcePath, Bitmap bitmap) {
        File dir = new File(AppPaths.appFolder, "crop");
        dir.mkdirs();
        String name = new File(sourcePath).getName();
        int dot = name.lastIndexOf('.');
        File file = new File(dir, (dot > 0 ? name.substring(0, dot) : name) + "_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }

    /** Draws a laid-out view into a bitmap of its size. */
    public static Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
