/*
 * Lists every AnimationType as a selectable theme with a thumbnail, name and checkbox, and
 * switches the application-wide selected theme when another row is tapped. The selection lives in
 * the MyApplication instance. A switch stops the image service, deletes the old theme's images in
 * the background, clears the collected video images and asks the preview activity to restart
 * rendering one second later.
 */
package app.theme.download;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galbetix.photoanimation.photovideomaker.Activity.PreviewActivity;
import com.galbetix.photoanimation.photovideomaker.MyApplication;
import com.galbetix.photoanimation.photovideomaker.R;
import com.galbetix.photoanimation.photovideomaker.Utill.AppPaths;
import com.galbetix.photoanimation.photovideomaker.service.ImageCreatorService;

import animation.AnimationType;

import java.util.ArrayList;
import java.util.Arrays;

public final class ThemeAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    PreviewActivity activity;
    MyApplication app = MyApplication.getInstance();
    ArrayList<AnimationType> themes;


    public final class ThemeHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        private View clickableView;
        private View itemView;
        private TextView nameView;
        private ImageView thumb;

        public ThemeHolder(View view) {
            super(view);
            this.checkBox = (CheckBox) view.findViewById(R.id.cbSelect);
            this.thumb = (ImageView) view.findViewById(R.id.ivThumb);
            this.nameView = (TextView) view.findViewById(R.id.tvThemeName);
            this.clickableView = view.findViewById(R.id.clickableView);
            this.itemView = view;
        }
    }

    public ThemeAdapter(PreviewActivity activity) {
        this.activity = activity;
        // Every enum constant becomes a row, in declaration order, held in a new ArrayList filled
        // from values().
        this.themes = new ArrayList<>(Arrays.asList(AnimationType.values()));
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ThemeHolder(this.inflater.inflate(R.layout.movie_theme_items, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        ThemeHolder themeHolder = (ThemeHolder) viewHolder;
        AnimationType theme = this.themes.get(i);
        // Glide is tied to the application object rather than the activity, so loads are not bound
        // to the activity's lifecycle.
        Glide.with(this.app).load(theme.getThumbnail()).into(themeHolder.thumb);
        themeHolder.nameView.setText(theme.toString());
        // Enum constants are compared by identity, so only the row matching the selected theme is
        // checked. After a switch, notifyDataSetChanged rebinds all rows to move the check.
        themeHolder.checkBox.setChecked(theme == this.app.selectedTheme);
        themeHolder.clickableView.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {

                // Tapping the theme that is already selected does nothing.
                if (themes.get(i) != app.selectedTheme) {
                    MyApplication.themeReset = true;
                    Log.e("reset: ", "111111111111200000000000000022222222222");
                    activity.stopService(new Intent(activity.getApplicationContext(), ImageCreatorService.class));
                    // The old name is captured before selectedTheme is reassigned below; reading it
                    // later would clear the new theme's files.
                    final String name = app.selectedTheme.toString();
                    // Deletion runs on a plain background thread, so it may still be running while
                    // the new theme starts rendering.
                    new Thread() {
                        @Override
                        public void run() {
                            AppPaths.deleteThemeImages(name);
                        }
                    }.start();
                    app.videoImages.clear();
                    app.selectedTheme = themes.get(i);
                    // The new theme is stored both in the selectedTheme field and, by name,
                    // through setCurrentTheme.
                    app.setCurrentTheme(app.selectedTheme.toString());
                    PreviewActivity.loadingView.setVisibility(View.VISIBLE);
                    // restartRendering runs on the thread that created this Handler about 1000 ms
                    // later, after the loading view has already been made visible.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.restartRendering();
                        }
                    }, 1000);
                    notifyDataSetChanged();

                }

            }
        });
    }

    @Override
    public final int getItemCount() {
        return this.themes.size();
    }


}
