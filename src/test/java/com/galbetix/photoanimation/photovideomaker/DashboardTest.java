/*
 * Tests DashboardActivity under Robolectric by clicking views and reading the next intent that
 * Robolectric recorded, which target renders either as a class name or as "action data". Before
 * each test, the static MyApplication.moreApps list and AdFlags.showUpdate are reset, because
 * tests change them and the activity reads them. The tests cover every button's destination, the
 * gate dialog shown when TestSupport.grantMedia has not been called, the hard and optional update
 * prompts chosen from stored preferences, and the exit dialog on back.
 */
package com.galbetix.photoanimation.photovideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galbetix.photoanimation.photovideomaker.Activity.CreationActivity;
import com.galbetix.photoanimation.photovideomaker.Activity.DashboardActivity;
import com.galbetix.photoanimation.photovideomaker.Activity.SelectOptionActivity;
import com.galbetix.photoanimation.photovideomaker.Lyrical.Activity.LyricalActivity;
import com.galbetix.photoanimation.photovideomaker.Magic.Activity.MagicActivity;
import com.galbetix.photoanimation.photovideomaker.Model.MusicData;
import com.galbetix.photoanimation.photovideomaker.Utill.AdFlags;
import com.galbetix.photoanimation.photovideomaker.Utill.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Before
    public void reset() {
        // Emptied so the More apps button starts on its empty-list path; one test adds an item.
        MyApplication.moreApps.clear();
        // Set before each build because the update prompt path depends on it and a test changes
        // it.
        AdFlags.showUpdate = true;
    }

    private static Intent click(Activity activity, View view) {
        view.performClick();
        // getNextStartedActivity removes the oldest unread intent, so each click's intent must be
        // read before the next click, and null means the click started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Intent click(Activity activity, int id) {
        return click(activity, activity.findViewById(id));
    }

    private static String target(Intent intent) {
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getData();
    }

    @Test
    public void everyButtonReachesItsScreenOrIntent() {
        TestSupport.grantMedia();
        DashboardActivity a = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        String pkg = a.getPackageName();
        assertEquals(SelectOptionActivity.class.getName(), target(click(a, R.id.start)));
        // Edit mode and music data are set right before the slideshow button to show that it
        // clears them.
        MyApplication.isEditMode = true;
        MyApplication.getInstance().setMusicData(new MusicData());
        assertEquals(SelectOptionActivity.class.getName(), target(click(a, R.id.rl_slideshow)));
        assertFalse(MyApplication.isEditMode);
        assertNull(MyApplication.getInstance().musicData);
        assertEquals(CreationActivity.class.getName(), target(click(a, R.id.creation)));
        assertEquals(CreationActivity.class.getName(), target(click(a, R.id.lv_creation)));
        assertEquals(MagicActivity.class.getName(), target(click(a, R.id.rl_magic)));
        assertEquals(LyricalActivity.class.getName(), target(click(a, R.id.rl_lyrical)));
        // With moreApps empty, the button opens the developer page by URL.
        assertTrue(target(click(a, R.id.lv_Moreapps)).endsWith("/developer?id=Sample+Studio"));
        MyApplication.moreApps.add(new AppItem("One", "https://example.org/1", "", "d", "4"));
        // Once the list has one item, the same button opens ExitActivity1 instead.
        assertEquals(ExitActivity1.class.getName(), target(click(a, R.id.lv_Moreapps)));
        assertTrue(target(click(a, R.id.giftAd)).startsWith(Intent.ACTION_VIEW + " https://play.google.com/store/apps/details?id="));
        assertEquals(Intent.ACTION_VIEW + " market://details?id=" + pkg, target(click(a, R.id.rate)));
        assertEquals(Intent.ACTION_VIEW + " market://details?id=" + pkg, target(click(a, R.id.lv_rateas)));
        // Share is wrapped in a chooser; the SEND intent inside it carries text that ends with
        // this app's details link.
        Intent share = click(a, R.id.lv_shareapp);
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + pkg));
    }

    @Test
    public void lockedGateShowsItsDialogAndStartsNothing() {
        // grantMedia is not called here, so the gate dialog is showing as soon as setup finishes.
        DashboardActivity a = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // After dismissal, both create buttons start nothing and bring the gate dialog back.
        assertNull(click(a, R.id.start));
        assertNull(click(a, R.id.rl_slideshow));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void storedUpdateTypeChoosesThePrompt() {
        TestSupport.grantMedia();
        PreferenceHelper prefs = new PreferenceHelper(RuntimeEnvironment.getApplication());
        // Preferences are written before the activity is built because it reads them while
        // starting.
        prefs.setUpdateStatus("true");
        prefs.setUpdateVersionCode("99");
        prefs.setUpdateUrl("https://example.org/new");
        prefs.setUpdateMessage("Please update");
        // Type "2" gives the full-screen hard update, which hides the main layout and shows the
        // stored message and URL.
        prefs.setUpdateType("2");
        DashboardActivity a = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_hard_apdate).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.rl_mainlayout).getVisibility());
        assertEquals("Please update", ((TextView) a.findViewById(R.id.tv_bottom_hard_update)).getText().toString());
        assertEquals(Intent.ACTION_VIEW + " https://example.org/new", target(click(a, R.id.ll_bottom_hard_update)));

        // Set again before the second build, as reset does, so this build starts from the same
        // flag value as the first.
        AdFlags.showUpdate = true;
        // Type "3" gives the optional prompt as a dialog over a visible main layout.
        prefs.setUpdateType("3");
        a = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Please update", ((TextView) dialog.findViewById(R.id.tv_rate_text_optional)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_mainlayout).getVisibility());
        assertEquals(Intent.ACTION_VIEW + " https://example.org/new", target(click(a, dialog.findViewById(R.id.tv_rate_update))));
        assertFalse(dialog.isShowing());
        // Pressing update opens the URL, closes the dialog and stores true under
        // optionalUpdateKey.
        assertTrue(prefs.preferences.getBoolean(prefs.optionalUpdateKey, false));
    }

    @Test
    public void backShowsTheExitDialog() {
        TestSupport.grantMedia();
        DashboardActivity a = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        a.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String title = ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString();
        // The title may be any one of six fixed names, so the test accepts the whole set.
        assertTrue(Arrays.asList("Invitation Card Maker", "Love Photo Effect Video maker", "Baby Photo Editor",
                "Birthday Video Maker", "Text On Photo", "Social Media Poster Maker").contains(title));
        // Both install and rate open store links and close the dialog.
        assertTrue(target(click(a, dialog.findViewById(R.id.install))).startsWith(Intent.ACTION_VIEW + " https://play.google.com/"));
        assertTrue(target(click(a, dialog.findViewById(R.id.txtRateUs))).endsWith("details?id=" + a.getPackageName()));
        assertFalse(dialog.isShowing());

        a.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtCancel).performClick();
        // Cancel only closes the dialog; Exit on a fresh dialog finishes the dashboard.
        assertFalse(a.isFinishing());
        a.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtExit).performClick();
        assertTrue(a.isFinishing());
    }
}
