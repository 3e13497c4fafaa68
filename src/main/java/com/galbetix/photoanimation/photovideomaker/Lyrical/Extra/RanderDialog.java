/*
 * Shows the dialog_rander layout as a title-less, full-width dialog on a transparent window and
 * attaches click listeners to its rl_rander and rl_watch views.
 */
package com.galbetix.photoanimation.photovideomaker.Lyrical.Extra;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;

import com.galbetix.photoanimation.photovideomaker.R;

import java.util.Objects;

@SuppressLint("ValidFragment")
public class RanderDialog extends DialogFragment {
    Dialog dialog;

    /**
     * Declares no methods.
     */
    public interface OnRenderProcess{

    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);
        // FEATURE_NO_TITLE is requested before setContentView because requesting
        // features after content is added throws.
        Objects.requireNonNull(dialog.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
        // The transparent background shows only the layout's own drawing; the window then spans
        // full width and wraps its height.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_rander);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


        // Both ids must exist in dialog_rander, because findViewById returns null for a missing id
        // and the setOnClickListener calls below would then throw.
        RelativeLayout rl_randar = dialog.findViewById(R.id.rl_rander);
        final RelativeLayout rl_watch = dialog.findViewById(R.id.rl_watch);

        // Setting a listener also makes the view clickable, so taps on it are consumed here rather
        // than passed to views beneath.
        rl_randar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        rl_watch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


            }
        });
        return dialog;
    }
}
