// Replacement for the modified ExoMedia fork's VideoControls (the fork is not served): the template's title and
// counts, and a favourite toggle kept per original-video URL in SharedPreferences.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import model.VideoInfo;

public class VideoControls extends LinearLayout {
    public final Favorites favorites;
    public final CompoundButton favoriteButton;
    private final TextView titleText, viewText, shareText, downloadText;
    private VideoInfo videoData;
    private String videoDBpath;

    public VideoControls(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0x80000000);
        favorites = new Favorites(context);
        titleText = addText(context, this);
        LinearLayout counts = new LinearLayout(context);
        viewText = addText(context, counts);
        shareText = addText(context, counts);
        downloadText = addText(context, counts);
        addView(counts);
        favoriteButton = new CheckBox(context);
        favoriteButton.setText("Favourite");
        favoriteButton.setTextColor(Color.WHITE);
        favoriteButton.setOnCheckedChangeListener((button, checked) -> {
            if (videoData == null) return;
            if (checked) favorites.add(videoData.getOriginalVideo(), videoDBpath);
            else favorites.remove(videoData.getOriginalVideo());
        });
        addView(favoriteButton);
    }

    private static TextView addText(Context context, LinearLayout parent) {
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setPadding(8, 4, 8, 4);
        parent.addView(text);
        return text;
    }

    public void setTv_videotitle(String title) {
        titleText.setText(title);
    }

    public void setTv_view(String views) {
        viewText.setText(views);
    }

    public void setTv_share(String shares) {
        shareText.setText(shares);
    }

    public void setTv_download(String downloads) {
        downloadText.setText(downloads);
    }

    public void setVideoData(VideoInfo videoData) {
        this.videoData = videoData;
    }

    /** The name of the template's local file, stored with a favourite. */
    public void setVideoDBpath(String videoDBpath) {
        this.videoDBpath = videoDBpath;
    }

    public void setIv_favoriteVisiblity(int visibility) {
        favoriteButton.setVisibility(visibility);
    }

    /** Favourite templates: original-video URL -> local file name. */
    public static class Favorites {
        private final SharedPreferences preferences;

        Favorites(Context context) {
            preferences = context.getSharedPreferences("exomedia_favorites", Context.MODE_PRIVATE);
        }

        public boolean isFavorite(String url) {
            return preferences.contains(url);
        }

        void add(String url, String path) {
            preferences.edit().putString(url, path).apply();
        }

        void remove(String url) {
            preferences.edit().remove(url).apply();
        }
    }
}
