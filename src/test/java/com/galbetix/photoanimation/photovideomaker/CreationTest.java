/*
 * Drives CreationActivity and VideoViewActivity under Robolectric against real one-second mp4
 * files that the ffmpeg command-line tool writes into AppPaths.videoDirectory. The helpers give
 * the grid a fixed 1080x1920 layout and send it raw touch events, so the assertions read the bound
 * cell views rather than adapter data. The tests cover ordering by file modification time,
 * long-press selection with a confirmed delete, the cancel button, the empty state, and the back
 * navigation that the static VideoViewActivity.returnToDashboard flag controls.
 */
package com.galbetix.photoanimation.photovideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.galbetix.photoanimation.photovideomaker.Activity.CreationActivity;
import com.galbetix.photoanimation.photovideomaker.Activity.DashboardActivity;
import com.galbetix.photoanimation.photovideomaker.Activity.VideoViewActivity;
import com.galbetix.photoanimation.photovideomaker.Utill.AppPaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;

/** My Creations and the finished-video screen, on small real mp4 files in the app's video folder. */
@RunWith(RobolectricTestRunner.class)
public class CreationTest {

    @Before
    public void reset() {
        TestSupport.grantMedia();
        // The flag is static and the last test sets it, so it is reset here to keep a value from
        // leaking into a later test run in the same JVM.
        VideoViewActivity.returnToDashboard = false;
    }

    /** Makes a one-second mp4 with ffmpeg, modified at the given time. */
    private static File video(String name, long modified) throws Exception {
        File file = new File(AppPaths.videoDirectory, name);
        // The lavfi colour source makes a 64x64 red clip one second long; -y overwrites a
        // same-named file, and yuv420p gives a widely decodable pixel format. inheritIO sends
        // ffmpeg's errors to the test console.
        Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "color=c=red:s=64x64:d=1",
                "-pix_fmt", "yuv420p", file.getPath()).inheritIO().start();
        // A nonzero ffmpeg exit fails the test here instead of later as a missing grid cell.
        assertEquals(0, p.waitFor());
        // The time is in epoch milliseconds; callers pass widely spaced values so the expected
        // order cannot tie. The boolean result is ignored.
        file.setLastModified(modified);
        return file;
    }

    private static RecyclerView grid(CreationActivity a) {
        // Runs pending main-looper work and advances the clock 100 ms, so what the activity posted
        // while loading has run before the grid is measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView grid = a.findViewById(R.id.gridview);
        // An explicit measure and layout at a fixed phone size makes the RecyclerView create and
        // bind its child views, which getChildAt in the helpers below depends on.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    private static String name(RecyclerView grid, int i) {
        // Child index equals adapter position here only because every item fits on screen and
        // nothing is scrolled, which holds for the two or three files these tests make.
        return ((TextView) grid.getChildAt(i).findViewById(R.id.tv_filename)).getText().toString();
    }

    private static boolean marked(RecyclerView grid, int i) {
        // Any visibility other than VISIBLE, including INVISIBLE, counts as unmarked.
        return grid.getChildAt(i).findViewById(R.id.imgSelected).getVisibility() == View.VISIBLE;
    }

    /** A tap (long: held past the long-press timeout) on cell i, through the grid's touch listener. */
    private static void touch(RecyclerView grid, int i, boolean longPress) {
        View cell = grid.getChildAt(i);
        // getLeft and getTop are relative to the grid, so the point is 10 px inside the cell's
        // top-left corner in the grid's own coordinates.
        float x = cell.getLeft() + 10, y = cell.getTop() + 10;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the paused looper by 1000 ms, past the long-press timeout, lets the long-press
        // callback fire while the finger is still down.
        if (longPress) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // A long press ends with ACTION_CANCEL and a short tap with ACTION_UP, so the held gesture
        // does not also finish with an up event.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), longPress ? MotionEvent.ACTION_CANCEL : MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void listsVideosNewestFirstAndTapOpensTheFinishedVideoScreen() throws Exception {
        // Files are made out of time order (old 1.0e12, new 1.7e12, mid 1.5e12 ms), so a
        // newest-first list cannot come from creation order.
        video("old.mp4", 1_000_000_000_000L);
        File newest = video("new.mp4", 1_700_000_000_000L);
        video("mid.mp4", 1_500_000_000_000L);
        CreationActivity a = Robolectric.buildActivity(CreationActivity.class).setup().get();
        RecyclerView grid = grid(a);
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("new.mp4", name(grid, 0));
        assertEquals("mid.mp4", name(grid, 1));
        assertEquals("old.mp4", name(grid, 2));
        assertEquals(View.GONE, a.findViewById(R.id.tv_no_data).getVisibility());
        touch(grid, 0, false);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), open.getComponent().getClassName());
        // A tap from the grid sends the absolute path plus backpressed=true; the test at the end
        // shows that this flag makes back just close the player.
        assertEquals(newest.getAbsolutePath(), open.getStringExtra("filepath"));
        assertTrue(open.getBooleanExtra("backpressed", false));
    }

    @Test
    public void longPressSelectsAndDeleteAsksThenRemovesTheFile() throws Exception {
        File only = video("only.mp4", 1_000_000_000_000L);
        CreationActivity a = Robolectric.buildActivity(CreationActivity.class).setup().get();
        RecyclerView grid = grid(a);
        touch(grid, 0, true);
        // The layout runs again because the long press changes cell state that is only visible
        // after a rebind.
        grid = grid(a);
        assertTrue(marked(grid, 0));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btndelete).getVisibility());
        a.findViewById(R.id.btndelete).performClick();
        // The delete button only asks; the file is still on disk until the dialog's positive
        // button is pressed.
        assertTrue(only.exists());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the deletion and list refresh that were queued on the main looper run before the
        // file and grid are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(only.exists());
        assertEquals(0, grid(a).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_no_data).getVisibility());
    }

    @Test
    public void cancelClearsTheSelectionThenSelectsAll() throws Exception {
        video("a.mp4", 1_000_000_000_000L);
        video("b.mp4", 1_100_000_000_000L);
        CreationActivity a = Robolectric.buildActivity(CreationActivity.class).setup().get();
        RecyclerView grid = grid(a);
        touch(grid, 0, true);
        // With one of two cells selected, this first cancel clears the selection and hides the
        // button.
        a.findViewById(R.id.btncancel).performClick();
        grid = grid(a);
        assertFalse(marked(grid, 0) || marked(grid, 1));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.btncancel).getVisibility());
        // Once selection is cleared, a short tap opens the player again.
        touch(grid, 0, false);
        assertEquals(VideoViewActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        touch(grid, 1, true);
        // The same one-of-two selection, cancelled a second time, ends with both cells marked.
        a.findViewById(R.id.btncancel).performClick();
        grid = grid(a);
        assertTrue(marked(grid, 0) && marked(grid, 1));
        // Even with every cell marked, a short tap opens the player and does not toggle a mark.
        touch(grid, 0, false);
        assertEquals(VideoViewActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyFolderShowsNoData() {
        // This test writes no video before building the screen, so the empty label is expected.
        CreationActivity a = Robolectric.buildActivity(CreationActivity.class).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_no_data).getVisibility());
    }

    @Test
    public void finishedVideoPlaysTheFileAndBackFromMyCreationsReturns() throws Exception {
        File file = video("made.mp4", 1_000_000_000_000L);
        // The extras match what a tap in My Creations sends.
        Intent intent = new Intent().putExtra("filepath", file.getAbsolutePath()).putExtra("backpressed", true);
        VideoViewActivity v = Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
        ShadowVideoView player = shadowOf((VideoView) v.findViewById(R.id.videoView));
        assertEquals(file.getAbsolutePath(), player.getVideoPath());
        // The player has been given the path and started during setup, with no user action.
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        v.onBackPressed();
        assertTrue(v.isFinishing());
        // Back from My Creations only finishes: no new screen is started and the flag stays false.
        assertNull(shadowOf(v).getNextStartedActivity());
        assertFalse(VideoViewActivity.returnToDashboard);
    }

    @Test
    public void afterANewCreationBackGoesToMyCreationsWhoseBackReturnsToTheDashboard() throws Exception {
        File file = video("made.mp4", 1_000_000_000_000L);
        // Without the backpressed extra, the screen behaves as it does after a fresh render.
        VideoViewActivity v = Robolectric.buildActivity(VideoViewActivity.class, new Intent().putExtra("filepath", file.getAbsolutePath())).setup().get();
        v.onBackPressed();
        Intent next = shadowOf(v).getNextStartedActivity();
        assertEquals(CreationActivity.class.getName(), next.getComponent().getClassName());
        // The fact that the user came from a new creation travels to CreationActivity through this
        // static flag, not through the intent.
        assertTrue(VideoViewActivity.returnToDashboard);
        // Builds My Creations from the exact intent the player sent.
        CreationActivity c = Robolectric.buildActivity(CreationActivity.class, next).setup().get();
        c.onBackPressed();
        assertEquals(DashboardActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
        // My Creations clears the flag when it goes to the dashboard, so a later back from there
        // closes normally.
        assertFalse(VideoViewActivity.returnToDashboard);
    }
}
