// Stand-in for the renamed image picker's file helper (served by no registry): the member the app
// calls.
package picker;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class UriFileUtils {
    /** Copies the content behind the Uri into a file in the cache folder and returns that file. */
    public static File getFile(Context context, Uri uri) throws IOException {
        File file = new File(context.getCacheDir(), "PickedImage.jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }
}
