/*
 * Checks the more-apps panel on the exit and skip screens: one app from MyApplication.moreApps is
 * featured in the header, the others fill a grid, and tapping either opens that app's link with
 * ACTION_VIEW. Before each test the shared static list is refilled with four apps whose link ends
 * in the digit of their name. That lets the checks work out the featured app's link from its shown
 * name.
 */
package com.galbetix.photoanimation.photovideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.galbetix.photoanimation.photovideomaker.Activity.SelectOptionActivity;
import com.galbetix.photoanimation.photovideomaker.Activity.SkipActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {

    @Before
    public void serverList() {
        // The list is static and shared across screens, so it is emptied before the four apps are
        // added.
        MyApplication.moreApps.clear();
        for (int i = 1; i <= 4; i++) {
            MyApplication.moreApps.add(new AppItem("App" + i, "https://example.org/" + i, "", "about " + i, "4"));
        }
    }

    private static String featured(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_appname)).getText().toString();
    }

    /** The featured app is left out of the grid; tapping the header or a cell opens that app's link. */
    private static void checkFeaturedAndGrid(Activity a) {
        String name = featured(a);
        a.findViewById(R.id.lv_root).performClick();
        // substring(3) drops the leading App, so a featured App2 must open the link ending in /2.
        assertEquals("https://example.org/" + name.substring(3), shadowOf(a).getNextStartedActivity().getDataString());
        GridView grid = a.findViewById(R.id.gridview);
        ListAdapter adapter = grid.getAdapter();
        // Three cells: the four apps less the featured one.
        assertEquals(3, adapter.getCount());
        for (int i = 0; i < 3; i++) {
            TextView cellName = adapter.getView(i, null, grid).findViewById(R.id.tv_name);
            assertNotEquals(name, cellName.getText().toString());
        }
        // The third cell opens a link other than the featured app's.
        adapter.getView(2, null, grid).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getDataString().startsWith("https://example.org/"));
        assertNotEquals("https://example.org/" + name.substring(3), open.getDataString());
    }

    @Test
    public void exitScreenFeaturesOneAppAndGridsTheOthers() {
        ExitActivity1 a = Robolectric.buildActivity(ExitActivity1.class).setup().get();
        checkFeaturedAndGrid(a);
        a.findViewById(R.id.btn_cancel).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void exitScreenFeaturesTheOnlyApp() {
        // Leaves App1 as the only app.
        MyApplication.moreApps.subList(1, 4).clear();
        ExitActivity1 a = Robolectric.buildActivity(ExitActivity1.class).setup().get();
        assertEquals("App1", featured(a));
    }

    @Test
    public void skipScreenShowsTheListAndSkipOpensSelectOption() {
        SkipActivity a = Robolectric.buildActivity(SkipActivity.class, new Intent(Intent.ACTION_MAIN).setClassName("com.galbetix.photoanimation.photovideomaker",
                SkipActivity.class.getName())).setup().get();
        // The skip screen features one of App1 to App3, never App4.
        assertTrue(featured(a).matches("App[123]"));
        checkFeaturedAndGrid(a);
        a.findViewById(R.id.btnSkip).performClick();
        // Skip goes on to the option screen.
        assertEquals(SelectOptionActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
