// Stand-in for uCrop's UCropActivity (com.yalantis:ucrop, served by no registry): shows the
// centre part of the image in the asked aspect ratio; done writes it, at most the asked size, to
// the output Uri and returns that Uri with RESULT_OK (RESULT_ERROR with the error otherwise).
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.galbetix.photoanimation.photovideomaker.R;

import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    private Bitmap cropped;

    /**
     * Only the centre of the image in the asked ratio can be cropped here, unlike uCrop's crop
     * screen, where the user can move, zoom and rotate the image first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ucrop_activity);
        Intent in = getIntent();
        try (InputStream input = getContentResolver().openInputStream(in.getParcelableExtra(UCrop.EXTRA_INPUT_URI))) {
            Bitmap source = BitmapFactory.decodeStream(input);
            float ratio = in.getFloatExtra(UCrop.EXTRA_ASPECT_X, source.getWidth()) / in.getFloatExtra(UCrop.EXTRA_ASPECT_Y, source.getHeight());
            int w = Math.min(source.getWidth(), Math.round(source.getHeight() * ratio));
            int h = Math.min(source.getHeight(), Math.round(source.getWidth() / ratio));
            float scale = Math.min(1f, Math.min((float) in.getIntExtra(UCrop.EXTRA_MAX_X, w) / w, (float) in.getIntExtra(UCrop.EXTRA_MAX_Y, h) / h));
            cropped = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
            cropped = Bitmap.createScaledBitmap(cropped, Math.round(w * scale), Math.round(h * scale), true);
            ((ImageView) findViewById(R.id.ucrop_image)).setImageBitmap(cropped);
        } catch (Exception e) {
            fail(e);
            return;
        }
        findViewById(R.id.ucrop_done).setOnClickListener(v -> save());
    }

    private void save() {
        Uri output = getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        String format = getIntent().getStringExtra(UCrop.EXTRA_FORMAT);
        try (OutputStream out = getContentResolver().openOutputStream(output)) {
            cropped.compress(Bitmap.CompressFormat.valueOf(format != null ? format : "JPEG"), 90, out);
        } catch (Exception e) {
            fail(e);
            return;
        }
        // Only the output Uri is returned, while uCrop's activity also puts the crop's aspect
        // ratio, its width and height and its offsets into the result.
        setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        finish();
    }

    private void fail(Exception e) {
        setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        finish();
    }
}
