/*
 * Lets the user pick a track from three pages, labelled Online, Music and File Manager, preview
 * it, and pass it on to the cutter screen. Each page reports a chosen path through a listener
 * method here, which stores it in selectedPath. For a row tap, that method also plays the track
 * through the shared MusicPlayer using this screen's controls. The add button opens the cutter
 * with request 4444, and this screen finishes with result true only when the cutter reports true.
 * Back leaves with result false, except on the File Manager page, where it first moves the browser
 * up a folder.
 */
package com.galbetix.photoanimation.photovideomaker.music;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ads.AdManager;
import com.google.android.material.tabs.TabLayout;
import com.galbetix.photoanimation.photovideomaker.R;
import com.galbetix.photoanimation.photovideomaker.Utill.CacheManager;
import player.MusicPlayer;

public class audio_activity_tab extends AppCompatActivity implements WaveformView.WaveformListener, MusicFragment.DownloadCallback, FileSelectAudioFragment.FileSelectListener, AudioPickerFragment.OnAudioSelectedListener {

  ImageView playButton, pauseButton;
  CardView addMusicCard;
  SeekBar seekBar;
  TabLayout tabLayout;
  ViewPager viewPager;
  ProgressBar progressBar;
  TextView leftPointer, rightPointer;

  AudioPickerFragment deviceFragment;
  FileSelectAudioFragment fileFragment;
  MusicFragment musicFragment;

  WaveformView waveform;
  String selectedPath;
  Context context;


  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The pages get this screen as their listener through their constructors, so they are not
    // restored from the saved state: the adapter below adds fresh pages that report to this screen.
    super.onCreate(null);

    setContentView(R.layout.activity_audio_tab);
    context = this;

    AdManager.initialize(this, null);

    waveform = findViewById(R.id.waveform);
    waveform.setListener(this);


    findViewById(R.id.btnBack).setOnClickListener(this::onBackClicked);

    progressBar = findViewById(R.id.progress_bar1);
    seekBar = findViewById(R.id.seekbar_music);
    pauseButton = findViewById(R.id.iv_music_pause);
    playButton = findViewById(R.id.iv_play);
    addMusicCard =
        findViewById(R.id.card_add_music);
    tabLayout = findViewById(R.id.tabs);
    viewPager = findViewById(R.id.viewPager);

    leftPointer = findViewById(R.id.left_pointer_music);
    rightPointer = findViewById(R.id.right_pointer_music);

    tabLayout.addTab(tabLayout.newTab().setText("Online"));
    tabLayout.addTab(tabLayout.newTab().setText("Music"));
    tabLayout.addTab(tabLayout.newTab().setText("File Manager"));

    // The adapter's constructor creates all three pages and stores them in this activity's fields,
    // so fileFragment is already set before any back press.
    TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
    viewPager.setAdapter(adapter);

    viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
    tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {
      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {
      }

    });

    // Apply the custom typeface to every tab label
    ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
    // Assumes the first child of the TabLayout holds one view group per tab; every TextView inside
    // those groups gets the typeface.
    for (int x = 0, count = tabStrip.getChildCount(); x < count; ++x) {
      ViewGroup tabViewx = (ViewGroup) tabStrip.getChildAt(x);
      for (int y = 0, countx = tabViewx.getChildCount(); y < countx; ++y) {
        View tabViewChildAtxy = tabViewx.getChildAt(y);
        if (tabViewChildAtxy instanceof TextView) {
          ((TextView) tabViewChildAtxy).setTypeface(CacheManager.getRobotoTypeface(context));
        }
      }
    }

    addMusicCard.setOnClickListener(this::onAddMusicClicked);
  }


  @Override
  public void onDestroy() {
    // Pausing and then stopping the singleton player keeps a preview from playing on after this
    // screen is destroyed.
    MusicPlayer.getInstance().pause();
    MusicPlayer.getInstance().stop();
    super.onDestroy();
  }

  @Override
  public void onBackPressed() {

    // Index 2 is the File Manager page; the browser itself finishes this activity once it is at
    // the storage root.
    if (viewPager.getCurrentItem() == 2) {
      if (fileFragment != null) {
        fileFragment.navigateUp();
      }
    } else {
      {

        MusicPlayer.getInstance().pause();
        MusicPlayer.getInstance().stop();

        Intent intent = new Intent();
        intent.putExtra("result", false);
        setResult(RESULT_OK, intent);
        finish();
      }
    }
  }

  /**
   * The waveform's touch, marker and scroll events are received here but change nothing on this
   * screen.
   */
  @Override
  public void onWaveformTouchStart() {

  }

  @Override
  public void onStartMarkerMoved(float startMarkerTimeInSeconds) {

  }

  @Override
  public void onEndMarkerMoved(float endMarkerTimeInSeconds) {

  }

  @Override
  public void onWaveformTouchEnd() {

  }

  @Override
  public void onScrollMoved(float currentTimeInSeconds) {

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Only a cutter reply carrying result true closes this screen; any other reply leaves the user
    // here to pick again.
    if (resultCode == RESULT_OK && requestCode == 4444) {
      if (data.getBooleanExtra("result", false)) {
        Intent intent = new Intent();
        intent.putExtra("result", true);
        setResult(RESULT_OK, intent);
        finish();
      }
    }

  }


  private void onAddMusicClicked(View view) {

    if (selectedPath != null) {

      MusicPlayer.getInstance().pause();

      // The name is the text after the last "/", so "/x/Music/song.mp3" gives "song.mp3"; the full
      // path goes in "pos".
      String dname = selectedPath.substring(selectedPath.lastIndexOf("/") + 1);
      Intent cutter_intent = new Intent(this, Crop_cutteraudio_activity.class);
      cutter_intent.putExtra("pos", selectedPath);
      cutter_intent.putExtra("name", dname);

      startActivityForResult(cutter_intent, 4444);
    } else {
      Toast.makeText(context, "Please Select Audio File", Toast.LENGTH_SHORT).show();

    }

  }

  private void onBackClicked(View v) {
    Intent audio = new Intent();
    audio.putExtra("result", false);
    setResult(RESULT_OK, audio);
    finish();
  }

  @Override
  public void onPathSelected(String path) {
    // Paths from the file browser carry no tap type, so they always start playback.
    selectedPath = path;
    loadAudio(path);
  }

  @Override
  public void onAudioSelected(String path, int tapType) {
    selectedPath = path;
    // 0 is a row tap, 1 a play/pause tap. The path is always recorded, but playback starts only for a row tap.
    if (tapType == 0) {
      loadAudio(selectedPath);
    }

  }

  @Override
  public void onDownloaded(String path, int tapType) {
    // Same rule as onAudioSelected: the path is always kept, and only a row tap (0) plays it.
    selectedPath = path;
    if (tapType == 0) {
      loadAudio(selectedPath);
    }
  }

  /**
   * Stops any current track, then loads the new one and binds this screen's play, pause, seek bar
   * and time labels to it before playing. A failure is printed, and selectedPath stays set.
   */
  private void loadAudio(String path) {
    try {
      MusicPlayer.getInstance().stop();
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {

      MusicPlayer.getInstance().load(audio_activity_tab.this, Uri.parse(path))
              .setPlayButton(playButton)
              .setPauseButton(pauseButton)
              .setSeekBar(seekBar)
              .setLeftPointer(leftPointer)
              .setRightPointer(rightPointer);

      MusicPlayer.getInstance().play();

    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  public final class TabPagerAdapter extends FragmentPagerAdapter {
    int tabCount;


    public TabPagerAdapter(FragmentManager fm, int numOfTabs) {
      super(fm);

      deviceFragment = new AudioPickerFragment(audio_activity_tab.this);
      fileFragment = new FileSelectAudioFragment(audio_activity_tab.this);
      musicFragment = new MusicFragment(audio_activity_tab.this);

      this.tabCount = numOfTabs;
    }

    @Override
    public Fragment getItem(int i) {
      // Each time the pager asks for a page, the progress bar is hidden.
      progressBar.setVisibility(View.GONE);
      // Position 0 (Online) maps to musicFragment, 1 (Music) to deviceFragment and 2 (File
      // Manager) to fileFragment; any other position gives null.
      switch (i) {
        case 0:
          return musicFragment;
        case 1:
          return deviceFragment;
        case 2:
          return fileFragment;
      }
      return null;
    }

    @Override
    public int getCount() {
      return this.tabCount;
    }
  }

}
