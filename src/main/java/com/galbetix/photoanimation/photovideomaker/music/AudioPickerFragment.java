/*
 * Lists MP3 files from the device media store in a RecyclerView and reports taps to the listener
 * given at construction. onCreateView starts a cursor loader. onCreateLoader queries music
 * entries. onLoadFinished keeps only paths ending in ".mp3" or ".MP3" that do not contain
 * "temp.mp3", then installs an AudioAdapter over them. The adapter tracks one selected row:
 * tapping any row selects it and reports tap type 0, while tapping the play/pause area of the
 * already selected row reports tap type 1.
 */
package com.galbetix.photoanimation.photovideomaker.music;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galbetix.photoanimation.photovideomaker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

@SuppressLint("ValidFragment")
public final class AudioPickerFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    Context context;
    OnAudioSelectedListener listener;

    @SuppressLint("ValidFragment")
    public AudioPickerFragment(OnAudioSelectedListener listener) {
        this.listener = listener;
    }
    /**
     * Holds one cursor row's file path and its duration column; the adapter ignores this duration
     * and reads each file's own metadata instead.
     */
    public final class AudioItem {
        String duration;
        String path;

    }

    public static interface OnAudioSelectedListener {
        void onAudioSelected(String path, int tapType);
    }




    ArrayList<AudioItem> audioList = new ArrayList();
    /**
     * Turns milliseconds into clock text, with no hour part under an hour. Zero, negative values
     * and anything of a day or more give "00:00". For example, 3,725,000 ms is 3725 s, so hours 1,
     * minutes 2, seconds 5, giving "1:02:05"; 65,000 ms gives "01:05".
     */
    public static String formatDuration(int duration) {
        if (duration <= 0 || duration >= 86400000) {
            return "00:00";
        }
        int totalSeconds = duration / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        StringBuilder stringBuilder = new StringBuilder();
        Formatter mFormatter = new Formatter(stringBuilder, Locale.getDefault());
        return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : mFormatter.format("%02d:%02d", minutes, seconds).toString();
    }


    RecyclerView recyclerView;

    public final class AudioAdapter extends RecyclerView.Adapter {
        ArrayList<AudioItem> items;
        public AudioAdapter(ArrayList<AudioItem> arrayList) {
            this.items = arrayList;
        }

        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new AudioViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adepter_audio, viewGroup, false));
        }

        /**
         * Starts at 0, so the first row shows as selected before any tap.
         */
        int selectedPosition = 0;
        boolean playing = false;

        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
            final AudioViewHolder audioViewHolder = (AudioViewHolder) viewHolder;
            String name = new File(this.items.get(i).path).getName();
            audioViewHolder.nameText.setText(name);
            // Only the selected row shows the play icon; every other row shows the music icon.
            audioViewHolder.musicIcon.setVisibility(selectedPosition == i ? View.GONE : View.VISIBLE);
            // The pause icon is hidden on every bind, whatever the selection.
            audioViewHolder.pauseIcon.setVisibility(View.GONE);
            audioViewHolder.playIcon.setVisibility(selectedPosition == i ? View.VISIBLE : View.GONE);
            // Duration comes from the file itself on each bind. If the path cannot be read or has
            // no duration metadata, the exception is caught and the duration text is left as it
            // was.
            try {
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(items.get(i).path);
                String formatDuration = formatDuration(Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
                mediaMetadataRetriever.release();
                audioViewHolder.durationText.setText("( " + formatDuration + " )");
            } catch (Exception e) {
                e.printStackTrace();
            }
            audioViewHolder.playPauseLayout.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    // A tap here reports only when this row is already the selected one; on any
                    // other row it does nothing.
                    if (AudioAdapter.this.selectedPosition == i) {
                        listener.onAudioSelected( new File(AudioAdapter.this.items.get(i).path).getAbsolutePath(), 1);
                    }
                }
            });
            audioViewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    // The captured position i becomes the selection. The icons change at once for
                    // quick feedback, then notifyDataSetChanged rebinds every row so the
                    // previously selected row goes back to the music icon.
                    AudioAdapter.this.selectedPosition = i;
                    audioViewHolder.musicIcon.setVisibility(View.GONE);
                    audioViewHolder.pauseIcon.setVisibility(View.GONE);
                    audioViewHolder.playIcon.setVisibility(View.VISIBLE);
                    listener.onAudioSelected( new File(AudioAdapter.this.items.get(i).path).getAbsolutePath(), 0);
                    AudioAdapter.this.notifyDataSetChanged();
                }
            });
        }

        public final int getItemCount() {
            return this.items.size();
        }

        public final class AudioViewHolder extends RecyclerView.ViewHolder {
            ImageView musicIcon;
            TextView nameText;
            TextView durationText;
            ImageView playIcon;
            ImageView pauseIcon;
            LinearLayout rootLayout;
            RelativeLayout playPauseLayout;


            public AudioViewHolder(View view) {
                super(view);
                rootLayout = (LinearLayout) view.findViewById(R.id.rl_main);
                playIcon = (ImageView) view.findViewById(R.id.iv_play);
                musicIcon = (ImageView) view.findViewById(R.id.iv_music);
                playPauseLayout = (RelativeLayout) view.findViewById(R.id.playpauese);
                pauseIcon = (ImageView) view.findViewById(R.id.iv_music_pause);
                nameText = (TextView) view.findViewById(R.id.tv_musicname);
                durationText = (TextView) view.findViewById(R.id.tv_musicduaration);
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View inflate = layoutInflater.inflate(R.layout.fragment_selectaudio, viewGroup, false);
        this.context = getActivity();
        this.recyclerView = (RecyclerView) inflate.findViewById(R.id.gridview);
        // Loader id 0 with no arguments; context is assigned just above because onCreateLoader
        // passes it to the CursorLoader.
        LoaderManager.getInstance(this).initLoader(0, null, this);
        return inflate;
    }

    @Override
    public final void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Each load builds a fresh list, so nothing carries over from an earlier cursor.
        audioList = new ArrayList();
        try {
            // On an empty cursor the first getString throws, the inner catch swallows it,
            // moveToNext returns false, and an empty adapter is still installed. A null cursor
            // fails here and is caught by the outer catch, so no adapter is set.
            cursor.moveToFirst();
            do {
                try {
                    // Only all-lowercase or all-uppercase extensions match, so a mixed case such
                    // as ".Mp3" is skipped.
                    if (cursor.getString(cursor.getColumnIndex("_data")).endsWith(".mp3") || cursor.getString(cursor.getColumnIndex("_data")).endsWith(".MP3")) {
                        AudioItem audioItem = new AudioItem();
                        audioItem.path = cursor.getString(cursor.getColumnIndex("_data"));
                        audioItem.duration = cursor.getString(cursor.getColumnIndex("duration"));
                        // Any path containing "temp.mp3" is excluded from the list.
                        if (!audioItem.path.contains("temp.mp3")) {
                            audioList.add(audioItem);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(new AudioAdapter(audioList));
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // A null projection returns all columns. Rows are limited to music entries and sorted by
        // date_added ascending.
        return new CursorLoader(this.context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "is_music != 0", null, "date_added");
    }

    @Override
    public final void onLoaderReset(Loader<Cursor> loader) {
    }
}
