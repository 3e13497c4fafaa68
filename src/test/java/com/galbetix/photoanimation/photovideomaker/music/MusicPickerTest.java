/*
 * Robolectric tests of the music picker screen (audio_activity_tab) and the audio cutter, which
 * drive the online, device and file-manager pages through real views and check the selected path,
 * the play and pause buttons and the result handed back. Tracks are real 3-second sine tones
 * written by the ffmpeg program, and the cut's length is measured with ffprobe, so both programs
 * must be on the PATH. setUp makes every Robolectric MediaPlayer source report 3000 ms, which is
 * why assertPlaying expects "00:03". Rows are found by laying each RecyclerView out at a fixed
 * 480x1600 size and searching its children for text. addCutMusic is public so other tests can add
 * music to an editor the way a user does.
 */
package com.galbetix.photoanimation.photovideomaker.music;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galbetix.photoanimation.photovideomaker.Model.MusicData;
import com.galbetix.photoanimation.photovideomaker.MyApplication;
import com.galbetix.photoanimation.photovideomaker.R;
import com.galbetix.photoanimation.photovideomaker.TestSupport;
import com.galbetix.photoanimation.photovideomaker.Utill.AdFlags;
import com.galbetix.photoanimation.photovideomaker.Utill.CacheManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class MusicPickerTest {

    @Before
    public void setUp() {
        TestSupport.grantMedia();
        // Robolectric's MediaPlayer plays any source as a 3-second track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @Test
    public void onlineTrackDownloadsIntoTheMusicFolderAndPlays() throws Exception {
        // The folder is served by a local content server, so the track is reachable under
        // music/Soft Rain.mp3.
        File content = TestSupport.newFolder();
        File track = tone(new File(content, "music/Soft Rain.mp3"));
        ContentServer server = TestSupport.startServer(content);
        try {
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            // Reports an active, connected Wi-Fi network before the picker is built.
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            audio_activity_tab picker = Robolectric.buildActivity(audio_activity_tab.class).setup().get();
            RecyclerView list = picker.musicFragment.getView().findViewById(R.id.gridview);
            // The list fills in asynchronously, so the test waits up to 10 s for an adapter before
            // reading rows.
            TestSupport.waitFor(() -> list.getAdapter() != null, 10000);
            assertEquals(List.of("Soft Rain.mp3"), names(list, R.id.tv_musicname));

            row(list, "Soft Rain.mp3").performClick();
            // The expected file name drops the space: the row "Soft Rain.mp3" is saved as
            // "SoftRain.mp3" in the music folder.
            File saved = new File(AdFlags.getMusicDir(picker) + "SoftRain.mp3");
            // selectedPath only matches once the download is done, so a byte-for-byte comparison
            // with the served file follows.
            TestSupport.waitFor(() -> saved.getPath().equals(picker.selectedPath), 20000);
            assertArrayEquals(Files.readAllBytes(track.toPath()), Files.readAllBytes(saved.toPath()));
            assertPlaying(picker);
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running for later
            // tests.
            server.stop();
        }
    }

    @Test
    public void onlineListKeepsOneRowPerTrackWhenItsPageIsRebuilt() throws Exception {
        // Built but not set up; it only serves as a Context for CacheManager.
        audio_activity_tab picker = Robolectric.buildActivity(audio_activity_tab.class).get();
        // Seeds a cached one-track response and its date before the real screen is set up, and
        // this test sets up no network.
        CacheManager.saveMusicResponse(picker, "{\"flag\":\"true\",\"message\":\"Success\",\"data\":[{\"id\":1,"
                + "\"title\":\"Soft Rain\",\"assets\":\"http://127.0.0.1:8765/files/music/Soft%20Rain.mp3\",\"assets_size\":1,\"duration\":\"00:03\"}]}");
        CacheManager.saveMusicDate(picker);
        picker = Robolectric.buildActivity(audio_activity_tab.class).setup().get();
        // Two pages away the online page's view is destroyed; coming back builds it again.
        picker.viewPager.setCurrentItem(2, false);
        picker.viewPager.setCurrentItem(0, false);

        // Exactly one name is expected; a rebuilt page that added its tracks again would show
        // "Soft Rain.mp3" twice.
        assertEquals(List.of("Soft Rain.mp3"), names(picker.musicFragment.getView().findViewById(R.id.gridview), R.id.tv_musicname));
    }

    @Test
    public void failedOnlineDownloadsSelectNothingAndCloseTheirDialog() throws Exception {
        // One server refuses the connection; the other announces a chunk of 100000 bytes, sends 10 and hangs up.
        ServerSocket refused = new ServerSocket(0), cut = new ServerSocket(0);
        // Closing the socket at once leaves its port with no listener, so the first track's
        // download gets a refused connection.
        refused.close();
        new Thread(() -> {
            // The first accepted connection gets no reply; only the second reads the request and
            // receives the truncated chunked reply, and both are closed when the try block ends.
            try (Socket connected = cut.accept(); Socket s = cut.accept()) {
                s.getInputStream().read(new byte[8192]);
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n186a0\r\n0123456789".getBytes());
            } catch (Exception ignored) {
            }
        }).start();
        audio_activity_tab picker = Robolectric.buildActivity(audio_activity_tab.class).get();
        // Both tracks claim 100000 bytes, so a download that stops after 10 bytes is incomplete.
        CacheManager.saveMusicResponse(picker, "{\"flag\":\"true\",\"message\":\"Success\",\"data\":["
                + "{\"id\":1,\"title\":\"Lost\",\"assets\":\"http://127.0.0.1:" + refused.getLocalPort() + "/Lost.mp3\",\"assets_size\":100000,\"duration\":\"00:03\"},"
                + "{\"id\":2,\"title\":\"Cut\",\"assets\":\"http://127.0.0.1:" + cut.getLocalPort() + "/Cut.mp3\",\"assets_size\":100000,\"duration\":\"00:03\"}]}");
        CacheManager.saveMusicDate(picker);
        audio_activity_tab online = Robolectric.buildActivity(audio_activity_tab.class).setup().get();
        RecyclerView list = online.musicFragment.getView().findViewById(R.id.gridview);

        for (String name : List.of("Lost", "Cut")) {
            row(list, name + ".mp3").performClick();
            // Each failure must close the latest dialog within 10 s, leave no file in the music
            // folder and leave selectedPath null.
            TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
            assertFalse(new File(AdFlags.getMusicDir(online) + name + ".mp3").exists());
            assertNull(online.selectedPath);
        }
    }

    @Test
    public void deviceTrackFromMediaStorePlaysOnTap() throws Exception {
        File song = tone(new File(Environment.getExternalStorageDirectory(), "Music/song.mp3"));
        audio_activity_tab picker = openDeviceList(song);
        RecyclerView list = picker.deviceFragment.getView().findViewById(R.id.gridview);
        // The tap plays the track straight from its MediaStore _data path, with no copy.
        row(list, "song.mp3").performClick();

        assertEquals(song.getAbsolutePath(), picker.selectedPath);
        assertPlaying(picker);
    }

    @Test
    public void deviceListMarksOnlyTheLastTappedRow() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        audio_activity_tab picker = openDeviceList(tone(new File(dir, "one.mp3")), tone(new File(dir, "two.mp3")));
        RecyclerView list = picker.deviceFragment.getView().findViewById(R.id.gridview);
        row(list, "one.mp3").performClick();
        row(list, "two.mp3").performClick();

        // Only the last tapped row shows iv_play; the earlier row's marker must be hidden again.
        assertEquals(View.GONE, row(list, "one.mp3").findViewById(R.id.iv_play).getVisibility());
        assertEquals(View.VISIBLE, row(list, "two.mp3").findViewById(R.id.iv_play).getVisibility());
    }

    @Test
    public void pagesReportToTheScreenAfterItIsRecreated() throws Exception {
        File song = tone(new File(Environment.getExternalStorageDirectory(), "tune.mp3"));
        // recreate() replaces the set-up activity and get() returns the new one, so the pages must
        // report to the new instance rather than the destroyed one.
        audio_activity_tab picker = openFileManager(Robolectric.buildActivity(audio_activity_tab.class).setup().recreate().get());
        row(picker.fileFragment.getView().findViewById(R.id.mlist), "tune.mp3").performClick();

        assertEquals(song.getPath(), picker.selectedPath);
        assertPlaying(picker);
    }

    @Test
    public void fileManagerBrowsesAudioPlaysItAndBackGoesUp() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Songs");
        File wav = tone(new File(folder, "b.wav"));
        tone(new File(folder, "a.mp3"));
        // A non-audio file in the same folder checks that the listing filters by type.
        Files.write(new File(folder, "notes.txt").toPath(), "x".getBytes());

        audio_activity_tab picker = openFileManager();
        RecyclerView list = picker.fileFragment.getView().findViewById(R.id.mlist);
        row(list, "Songs").performClick();
        // Only the two audio files are listed, in name order, even though b.wav was written first.
        assertEquals(List.of("a.mp3", "b.wav"), names(list, R.id.txt_name_folderr));

        row(list, "b.wav").performClick();
        assertEquals(wav.getPath(), picker.selectedPath);
        assertPlaying(picker);

        // The first back goes up from Songs to its parent and keeps the screen open; only the
        // second one finishes it.
        picker.onBackPressed();
        assertTrue(names(list, R.id.txt_name_folderr).contains("Songs"));
        assertFalse(picker.isFinishing());
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
    }

    @Test
    public void addMusicCutsTheChosenPartAndHandsItBack() throws Exception {
        File song = tone(new File(Environment.getExternalStorageDirectory(), "tune.mp3"));
        audio_activity_tab picker = openFileManager();
        RecyclerView list = picker.fileFragment.getView().findViewById(R.id.mlist);
        row(list, "tune.mp3").performClick();
        picker.findViewById(R.id.card_add_music).performClick();

        ShadowActivity.IntentForResult started = shadowOf(picker).getNextStartedActivityForResult();
        // The cutter is started for result with request code 4444 and gets the chosen path in the
        // "pos" extra.
        assertEquals(4444, started.requestCode);
        assertEquals(song.getPath(), started.intent.getStringExtra("pos"));
        Crop_cutteraudio_activity cutter = Robolectric.buildActivity(Crop_cutteraudio_activity.class, started.intent).setup().get();
        // end stays 0 until the cutter has read the track, then holds its length in seconds, here
        // 3 within 0.1.
        TestSupport.waitFor(() -> cutter.end > 0, 10000);
        assertEquals(3f, cutter.end, 0.1f);

        // Drag the end marker to 2/3 of the track and the start marker to 1/3: the part from 1 s to 2 s.
        WaveformView wave = cutter.waveform;
        int w = wave.getWidth();
        // If the view were 300 px wide, the end marker moves from x=299 to 200 and then the start
        // marker from x=1 to 100, which selects 1 s to 2 s of the 3-second track.
        drag(wave, w - 1, w * 2 / 3f);
        drag(wave, 1, w / 3f);
        cutter.findViewById(R.id.btnDone).performClick();
        // Cutting runs in the background, so the test waits up to 20 s for the cutter to finish.
        TestSupport.waitFor(cutter::isFinishing, 20000);

        ShadowActivity result = shadowOf(cutter);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertTrue(result.getResultIntent().getBooleanExtra("result", false));
        MusicData music = MyApplication.getInstance().musicData;
        // The cut file's real length, as measured by ffprobe, must be about 1 s, and
        // track_duration is in milliseconds.
        assertEquals(1.0, probeSeconds(new File(music.track_data)), 0.1);
        assertEquals(1000, music.track_duration, 50);

        // Hands the cutter's result back to the picker, which must then finish and pass on
        // result=true itself.
        shadowOf(picker).receiveResult(started.intent, Activity.RESULT_OK, result.getResultIntent());
        assertTrue(picker.isFinishing());
        assertTrue(shadowOf(picker).getResultIntent().getBooleanExtra("result", false));
    }

    private static audio_activity_tab openFileManager() throws Exception {
        return openFileManager(Robolectric.buildActivity(audio_activity_tab.class).setup().get());
    }

    private static audio_activity_tab openFileManager(audio_activity_tab picker) throws Exception {
        // Tab 2 is the file-manager page; its fragment view exists only after selection, hence the
        // 5 s wait.
        picker.tabLayout.getTabAt(2).select();
        TestSupport.waitFor(() -> picker.fileFragment.getView() != null, 5000);
        return picker;
    }

    /** Lets MediaStore list these tracks and opens the picker once its device list shows them. */
    private static audio_activity_tab openDeviceList(File... songs) throws Exception {
        // Each row gets _id 1, 2 and so on, because getCount() is read before the row is added;
        // every duration is 3000 ms.
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data", "duration"});
        for (File song : songs) cursor.addRow(new Object[]{cursor.getCount() + 1, song.getPath(), 3000});
        // Every query to the MediaStore authority returns this same cursor, whatever the URI,
        // projection, selection or order.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return cursor; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        audio_activity_tab picker = Robolectric.buildActivity(audio_activity_tab.class).setup().get();
        TestSupport.waitFor(() -> ((RecyclerView) picker.deviceFragment.getView().findViewById(R.id.gridview)).getAdapter() != null, 10000);
        return picker;
    }

    /**
     * A playing track shows the pause button, hides the play button and shows the 3000 ms length
     * from setUp as "00:03".
     */
    private static void assertPlaying(audio_activity_tab picker) {
        assertEquals(View.VISIBLE, picker.pauseButton.getVisibility());
        assertEquals(View.GONE, picker.playButton.getVisibility());
        assertEquals("00:03", picker.rightPointer.getText().toString());
    }

    /**
     * An exact measure and layout makes the RecyclerView create its rows without a window, so only
     * rows that fit in 480x1600 exist as children.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
    }

    /** Lays the list out and returns the row showing this text. */
    private static View row(RecyclerView list, String text) {
        layout(list);
        // findViewsWithText matches text that contains the search case-insensitively, so the first
        // such row wins: searching "one.mp3" would also hit a row "someone.mp3".
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Reads the given TextView from each laid-out child in child order, so the list mirrors the
     * on-screen order.
     */
    private static List<String> names(RecyclerView list, int id) {
        layout(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return names;
    }

    /**
     * Sends a down at fromX, one move 50 ms later and an up at toX 100 ms later, all at y=10,
     * straight to the view.
     */
    private static void drag(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    /**
     * Adds music to an editor as a user does: its music tab, then the cutter on a new track of this
     * name, cut whole and handed back as the picker's add music does.
     */
    public static void addCutMusic(Activity editor, String name) throws Exception {
        editor.findViewById(R.id.ll_ibAddMusic_click).performClick();
        // The picker's intent is only kept as the request to answer in receiveResult; the picker
        // itself is never built.
        Intent picker = shadowOf(editor).getNextStartedActivity();
        File song = tone(new File(TestSupport.newFolder(), name));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), Crop_cutteraudio_activity.class)
                .putExtra("pos", song.getPath()).putExtra("name", song.getName());
        // The cutter is opened on a new tone file in a fresh folder, and Done is pressed without
        // dragging, so the whole track is handed back.
        Crop_cutteraudio_activity cutter = Robolectric.buildActivity(Crop_cutteraudio_activity.class, open).setup().get();
        TestSupport.waitFor(() -> cutter.end > 0, 10000);
        cutter.findViewById(R.id.btnDone).performClick();
        TestSupport.waitFor(cutter::isFinishing, 20000);
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, shadowOf(cutter).getResultIntent());
    }

    /** A 3-second sine tone written by ffmpeg. */
    private static File tone(File file) throws Exception {
        // Creates missing parent folders first; -y lets ffmpeg overwrite an existing file, and the
        // exit code must be 0.
        file.getParentFile().mkdirs();
        Process p = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=d=3", file.getPath()).inheritIO().start();
        assertEquals(0, p.waitFor());
        return file;
    }

    private static double probeSeconds(File file) throws Exception {
        // Prints only the container duration in seconds as a plain number on one line, which
        // parseDouble reads.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", file.getPath()).start();
        String out = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
        p.waitFor();
        return Double.parseDouble(out.trim());
    }
}
