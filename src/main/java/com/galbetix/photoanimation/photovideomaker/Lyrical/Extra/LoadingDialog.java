/*
 * Shows the dialog_loading layout as a title-less dialog on a transparent window that spans the
 * screen width.
 */
package com.galbetix.photoanimation.photovideomaker.Lyrical.Extra;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.galbetix.photoanimation.photovideomaker.R;

import java.util.Objects;

@SuppressLint("ValidFragment")
public class LoadingDialog extends DialogFragment {
    /**
     * Holds the dialog built by the most recent onCreateDialog call.
     */
    Dialog dialog;


    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);
        // FEATURE_NO_TITLE must be requested before setContentView, because
        // requesting a feature after content is added throws.
        Objects.requireNonNull(dialog.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets only the layout's own drawing show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_loading);
        // Full screen width, with the height wrapped to the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }
}
