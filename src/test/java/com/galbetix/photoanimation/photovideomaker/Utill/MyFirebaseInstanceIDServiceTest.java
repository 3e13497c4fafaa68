/*
 * Tests how MyFirebaseInstanceIDService turns a data message into a notification, with one test
 * for each message type. A 6 by 4 red PNG is served from a local content server, so the
 * notification's image can be recognised by its size and colour. post() builds a fresh service,
 * passes it a message with the given type, and checks the rules every notification must meet: one
 * notification posted, its channel, its small icon, auto-cancel and an immutable tap intent. Each
 * test then turns the RemoteViews into real views with inflate() and checks the layout, the texts,
 * the image and where a tap leads.
 */
package com.galbetix.photoanimation.photovideomaker.Utill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.galbetix.photoanimation.photovideomaker.Activity.SplashActivity;
import com.galbetix.photoanimation.photovideomaker.R;
import com.galbetix.photoanimation.photovideomaker.TestSupport;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.ContentServer;

/** A data message handed to the service posts the notification of its type: one test per design. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyFirebaseInstanceIDServiceTest {
    /**
     * Only compared with the VIEW intent's data, so no request is ever made to this address.
     */
    private static final String URL = "https://example.com/promo";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new server is started before each test and stopped after it, so the fixed port is free
     * again for the next test.
     */
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        // The server maps its content folder to the /files/ path, so this file is served as
        // /files/icon.png.
        File content = TestSupport.newFolder();
        // The width of 6 differs from the height of 4, so assertIcon can check the width alone and
        // be sure the served image is the one shown.
        Bitmap icon = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(content, "icon.png"))) {
            icon.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // setUp and tearDown pair up, so the server is never left running between tests.
        server = TestSupport.startServer(content);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bannerAppPromotion_showsTheImageWithTheTitleExpanded_andOpensTheUrl() {
        Notification n = post("Banner App Promotion");
        // Banner messages use the large layout even when the notification is collapsed.
        assertLayout(n.contentView, R.layout.notification_large);
        View small = inflate(n.contentView);
        // The collapsed banner shows only the image; the title appears in the expanded view.
        assertEquals(View.GONE, small.findViewById(R.id.tv_title).getVisibility());
        assertIcon(small, R.id.iv_image);
        // bigContentView is the expanded layout, which is built separately from contentView.
        View big = inflate(n.bigContentView);
        assertEquals("Big sale", text(big, R.id.tv_title));
        assertIcon(big, R.id.iv_image);
        assertOpensUrl(n);
    }

    @Test
    public void bannerNotification_showsTheImageWithTheTitleExpanded_andOpensTheApp() {
        Notification n = post("Banner Notification");
        assertLayout(n.contentView, R.layout.notification_large);
        assertIcon(inflate(n.contentView), R.id.iv_image);
        View big = inflate(n.bigContentView);
        assertEquals("Big sale", text(big, R.id.tv_title));
        assertIcon(big, R.id.iv_image);
        assertOpensApp(n);
    }

    @Test
    public void appPromotion_showsTitleTextAndImage_keepsTheSavedIcon_andOpensTheUrl() throws Exception {
        // With the storage permission, the first download is saved and read back instead of fetched again.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // App Promotion uses the small layout for both the collapsed and the expanded view, with
        // title, text and image in each.
        Notification n = post("App Promotion");
        assertLayout(n.contentView, R.layout.notification_small);
        assertLayout(n.bigContentView, R.layout.notification_small);
        for (RemoteViews views : new RemoteViews[]{n.contentView, n.bigContentView}) {
            View v = inflate(views);
            assertEquals("Big sale", text(v, R.id.tv_title2));
            assertEquals("Everything half price", text(v, R.id.tv_sub2));
            assertIcon(v, R.id.imageView2);
        }
        Bitmap saved;
        // The icon is expected to have been written under the app's files folder, at this path.
        try (FileInputStream in = new FileInputStream(new File(app.getFilesDir(), "Notification/notification.png"))) {
            saved = BitmapFactory.decodeStream(in);
        }
        // A red pixel shows that the saved file holds the downloaded icon.
        assertEquals(Color.RED, saved.getPixel(0, 0));
        assertOpensUrl(n);
    }

    @Test
    public void appPromotion_whoseIconCannotBeFetched_showsNoImage_notThePreviousMessagesIcon() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A single service instance handles both messages, so anything it keeps between messages
        // could leak the first icon into the second.
        MyFirebaseInstanceIDService service =
                Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get();
        Map<String, String> data = new HashMap<>();
        data.put("type", "App Promotion");
        data.put("icon", "http://127.0.0.1:" + TestSupport.PORT + "/files/icon.png");
        data.put("title", "First");
        data.put("url", URL);
        // The map is copied because the same map is then changed for the second message.
        service.onMessageReceived(new RemoteMessage(new HashMap<>(data)));
        data.put("icon", "http://127.0.0.1:" + TestSupport.PORT + "/files/missing.png");
        data.put("title", "Second");
        // The second icon URL points to a file that is not in the content folder, so fetching it
        // fails.
        service.onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Both notifications are expected to remain posted, so the second does not replace the
        // first.
        assertEquals(2, posted.size());
        for (Notification n : posted) {
            View v = inflate(n.contentView);
            // Notifications are told apart by their title, so the test does not depend on the
            // order in which they are listed.
            if (text(v, R.id.tv_title2).equals("Second")) {
                // The image view is expected to hold a BitmapDrawable with no bitmap, not the
                // first message's icon.
                assertNull(((BitmapDrawable) ((ImageView) v.findViewById(R.id.imageView2)).getDrawable()).getBitmap());
            } else {
                assertIcon(v, R.id.imageView2);
            }
        }
    }

    @Test
    public void text_showsTitleAndTextWithoutImage_onALowChannel_andOpensTheApp() {
        Notification n = post("Text");
        assertLayout(n.contentView, R.layout.notification_small);
        // A Text notification has no expanded layout at all.
        assertNull(n.bigContentView);
        View v = inflate(n.contentView);
        assertEquals("Big sale", text(v, R.id.tv_title2));
        assertEquals("Everything half price", text(v, R.id.tv_sub2));
        assertEquals(View.GONE, v.findViewById(R.id.imageView2).getVisibility());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel's importance is checked after posting, because post() confirms the channel
        // exists.
        assertEquals(NotificationManager.IMPORTANCE_LOW,
                manager.getNotificationChannel(app.getString(R.string.app_name)).getImportance());
        assertOpensApp(n);
    }

    /** Hands a data message of the type to a freshly created service; returns the one notification posted. */
    private Notification post(String type) {
        // Every type gets the same payload, so a test differs from the others only in the type and
        // in what it checks.
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        // The URL uses the same port as the server started in setUp.
        data.put("icon", "http://127.0.0.1:" + TestSupport.PORT + "/files/icon.png");
        data.put("title", "Big sale");
        data.put("text", "Everything half price");
        data.put("url", URL);
        // create() runs the service's onCreate before the message is handed to it.
        MyFirebaseInstanceIDService service =
                Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Exactly one is expected because each test starts with an empty notification manager.
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        String channel = app.getString(R.string.app_name);
        // The channel id is the app's name string.
        assertEquals(channel, n.getChannelId());
        assertTrue(manager.getNotificationChannel(channel) != null);
        assertEquals(R.drawable.ic_notification, n.getSmallIcon().getResId());
        // With auto-cancel set, a tap dismisses the notification.
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // targetSdk 34: Android 12+ refuses a PendingIntent that names no mutability flag.
        assertTrue(n.contentIntent.isImmutable());
        return n;
    }

    private View inflate(RemoteViews views) {
        // apply() builds the views with a parent of the kind a notification shade would give, so
        // the test can inspect the real child views.
        return views.apply(app, new FrameLayout(app));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void assertLayout(RemoteViews views, int layout) {
        assertEquals(layout, views.getLayoutId());
    }

    /** The image view shows the icon downloaded from the content server (6x4, red). */
    private static void assertIcon(View root, int id) {
        // The cast assumes the image view was given a bitmap, which holds for every type that
        // shows an image.
        Bitmap shown = ((BitmapDrawable) ((ImageView) root.findViewById(id)).getDrawable()).getBitmap();
        assertEquals(6, shown.getWidth());
        assertEquals(Color.RED, shown.getPixel(0, 0));
    }

    private static void assertOpensUrl(Notification n) {
        // The shadow returns the intent the PendingIntent was built from, so the tap target can be
        // checked without firing it.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals(Uri.parse(URL), tap.getData());
    }

    private static void assertOpensApp(Notification n) {
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
    }
}
