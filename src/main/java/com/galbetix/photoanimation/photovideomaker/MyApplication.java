package com.galbetix.photoanimation.photovideomaker;

import android.app.Application;

import com.galbetix.photoanimation.photovideomaker.Magic.Model.EffectClass;
import com.galbetix.photoanimation.photovideomaker.Model.ImageData;
import com.galbetix.photoanimation.photovideomaker.Model.MusicData;
import com.galbetix.photoanimation.photovideomaker.Utill.AppPaths;

import java.io.File;
import java.util.ArrayList;

import animation.AnimationType;

/**
 * The application: the server address, the storage folders and the state the screens of a
 * project share.
 */
public class MyApplication extends Application {
    private static MyApplication instance;

    /** The content server, from the base_url setting; endpoint names are appended to it. */
    public static String baseUrl;
    /** The app's storage root. */
    public static File baseDir;
    public static ArrayList<AppItem> moreApps = new ArrayList<>();

    public static ArrayList<ImageData> selectedImages = new ArrayList<>();
    /** Source paths of the gallery picks, index-parallel to the gallery's selections. */
    public static ArrayList<String> selectedPaths = new ArrayList<>();
    public static boolean isEditMode;
    public static int videoWidth = 480;
    public static int videoHeight = 480;
    public static boolean isBreak;
    public static boolean isCancelled;
    public static boolean createVideoRequested;
    public static boolean isChanged;
    public static boolean themeReset;

    /** The magic effect chosen in the list. */
    public static EffectClass selectedVideo;
    public static int effectTapCount;
    public static boolean cropAdDue;
    public static int featureType;

    public ArrayList<String> videoImages = new ArrayList<>();
    public ArrayList<String> imageList = new ArrayList<>();
    public ArrayList<String> frameList = new ArrayList<>();
    public MusicData musicData;
    public boolean isCustomMusic;
    public boolean musicSelected;
    public boolean isArrangeMode;
    public boolean isPrepared;
    public int maxImageCount = Integer.MAX_VALUE;
    public float secondsPerImage = 2.5f;
    public int editPosition = Integer.MAX_VALUE;
    public AnimationType selectedTheme = AnimationType.Shine;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        baseUrl = getString(R.string.base_url);
        baseDir = getExternalFilesDir(null);
        AppPaths.appFolder = new File(baseDir, "PhotoVideoMaker");
        AppPaths.videoDirectory = new File(baseDir, "Videos");
        AppPaths.musicDir = new File(AppPaths.appFolder, "music");
        AppPaths.listDirectory = new File(AppPaths.appFolder, "list");
        initialize();
    }

    /** Makes the working folders. */
    public void initialize() {
        AppPaths.appFolder.mkdirs();
        AppPaths.videoDirectory.mkdirs();
    }

    public void setMusicData(MusicData musicData) {
        this.musicData = musicData;
    }

    public void addSelectedImage(ImageData imageData) {
        selectedImages.add(imageData);
    }

    public void removeSelectedImage(int index) {
        selectedImages.remove(index);
    }

    /** The name of the current slideshow theme. */
    public String getSelectedTheme() {
        return selectedTheme.toString();
    }

    public void setCurrentTheme(String name) {
        selectedTheme = AnimationType.valueOf(name);
    }

    /** Clears what a finished or abandoned project leaves behind. */
    public void resetData() {
        selectedPaths.clear();
        videoImages.clear();
        createVideoRequested = false;
        isCustomMusic = false;
        musicSelected = false;
    }
}
