/*
 * Turns incoming Firebase Cloud Messaging data messages into system notifications with custom
 * layouts. onMessageReceived reads the message's "type" field to pick one of four layouts. The
 * three image types first fetch the "icon" URL and pass the bitmap to saveBitmap, which writes it
 * under the app's files directory and sets the imageSaved field. The image is then read back with
 * loadBitmap, or fetched again with downloadBitmap if the save did not happen. Promotion types
 * open the "url" value on tap, while banner and text types open SplashActivity. Each type has an
 * Android O+ path, which also registers a notification channel, and a pre-O path without one.
 */
package com.galbetix.photoanimation.photovideomaker.Utill;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.galbetix.photoanimation.photovideomaker.Activity.SplashActivity;
import com.galbetix.photoanimation.photovideomaker.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {
    /**
     * Cleared for each message and set by saveBitmap once this message's image is written. When
     * true, the image is read back from the saved file instead of being downloaded again.
     */
    private boolean imageSaved = false;

    /**
     * Runs once per received message. Every value it reads ("type", "icon", "title", "text",
     * "url") comes from remoteMessage.getData(), and each type expects the keys it uses to be
     * present.
     */
    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Reset for every message, so a save that worked for an earlier message cannot make this
        // one load a stale notification.png.
        imageSaved = false;

        // Only messages with a data payload are handled; an empty data map posts nothing and logs
        // nothing.
        if (remoteMessage.getData().size() > 0) {

            // A data message must carry a "type" key, because get returns null for a missing key
            // and equalsIgnoreCase would then throw. Matching ignores case, so "banner app
            // promotion" also selects this branch. A type that matches none of the four branches
            // posts nothing and only reaches the log at the end.
            if (remoteMessage.getData().get("type").equalsIgnoreCase("Banner App Promotion")) {


                // First fetch of the icon. A malformed or missing URL throws
                // MalformedURLException, which is an IOException. A failure that saveBitmap
                // rethrows is also an IOException. Either one is printed here, and the flow goes
                // on with imageSaved still false.
                try {
                    URL notificationImageUrl = new URL(remoteMessage.getData().get("icon"));
                    InputStream inputStream = notificationImageUrl.openConnection().getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    saveBitmap(bitmap);
                } catch (IOException e) {
                    System.out.println(e);
                }


                // NotificationChannel and createNotificationChannel exist only from API 26, so
                // this branch builds and registers a channel while the else branch posts without
                // one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    Bitmap bitmap = null;


                    // If the save worked, the image is decoded back from
                    // <files>/Notification/notification.png. Otherwise the icon URL is fetched a
                    // second time, which gives a failed first fetch one more attempt. Either way,
                    // bitmap may end up null.
                    if (imageSaved) {
                        File file = new File(getNotificationDirectory(getApplicationContext()));
                        String path = new File(file, "notification.png").getAbsolutePath();
                        bitmap = loadBitmap(path);
                    } else {
                        bitmap = downloadBitmap(remoteMessage.getData().get("icon"));
                    }

                    // The app name serves as the channel id. The builder below passes the same
                    // string as its channel id, and that match is what ties the notification to
                    // this channel.
                    String name = getString(R.string.app_name);
                    NotificationChannel mChannel;
                    {
                        String description = "Channel human readable title";
                        int importance = NotificationManager.IMPORTANCE_DEFAULT;
                        // The constructor takes id, user-visible name and importance in that
                        // order, so the string held in description becomes the channel's displayed
                        // name.
                        mChannel = new NotificationChannel(name, description, importance);

                    }
                    // Collapsed view: notification_large with the title hidden, so only the image
                    // shows.
                    RemoteViews notificationView = new RemoteViews(getPackageName(), R.layout.notification_large);
                    notificationView.setViewVisibility(R.id.tv_title, View.GONE);
                    notificationView.setImageViewBitmap(R.id.iv_image, bitmap);

                    // Expanded view: the same layout, showing the image plus the message's
                    // "title".
                    RemoteViews notificationViewBig = new RemoteViews(getPackageName(), R.layout.notification_large);
                    notificationViewBig.setImageViewBitmap(R.id.iv_image, bitmap);
                    notificationViewBig.setTextViewText(R.id.tv_title, remoteMessage.getData().get("title"));


                    // A random request code gives each promotion its own PendingIntent. With a
                    // shared code and FLAG_UPDATE_CURRENT, an existing matching PendingIntent
                    // would be updated in place instead of a new one being created.
                    int notificationId = new Random().nextInt();
                    String url = remoteMessage.getData().get("url");
                    // Tapping opens the "url" value in whatever app handles ACTION_VIEW for it. A
                    // missing "url" key would pass null to Uri.parse, which throws.
                    Intent appIntent = new Intent(Intent.ACTION_VIEW);
                    appIntent.setData(Uri.parse(url));
                    // FLAG_IMMUTABLE stops the intent from being altered when it is sent.
                    // FLAG_UPDATE_CURRENT makes a reused PendingIntent take the newest data.
                    PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), notificationId, appIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    Notification notification;

                    // DecoratedCustomViewStyle wraps the custom RemoteViews in the system's
                    // standard header, where the small icon is shown.
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name))
                            .setSmallIcon(R.drawable.ic_notification)
                            .setStyle(new NotificationCompat.DecoratedCustomViewStyle());
                    builder.setCustomBigContentView(notificationViewBig);
                    builder = builder.setCustomContentView(notificationView);
                    builder.setContentIntent(pi);
                    builder = builder.setAutoCancel(true);
                    // The black accent colour is set only on the O+ paths; the pre-O paths leave
                    // the default.
                    builder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                    notification = builder.build();


                    // A 700 ms vibration, separate from any alert the channel makes. Any failure
                    // here is printed, and the notification is still posted.
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(700);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // On O+ the channel must exist before notify, since a notification whose
                    // channel id matches no channel is not shown. Calling this again for an id
                    // that already exists is allowed.
                    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.createNotificationChannel(mChannel);

                    // The posted id is a new random int, separate from the request code above, so
                    // later notifications normally stack instead of replacing earlier ones.
                    Random ran = new Random();
                    int x = ran.nextInt();

                    manager.notify(x, notification);


                } else {


                    // Pre-O path: same content and tap action as above, but with no channel
                    // registration and no accent colour.
                    Bitmap bitmap = null;

                    if (imageSaved) {
                        File file = new File(getNotificationDirectory(getApplicationContext()));
                        String path = new File(file, "notification.png").getAbsolutePath();
                        bitmap = loadBitmap(path);
                    } else {
                        bitmap = downloadBitmap(remoteMessage.getData().get("icon"));
                    }


                    RemoteViews notificationView = new RemoteViews(getPackageName(), R.layout.notification_large);
                    notificationView.setViewVisibility(R.id.tv_title, View.GONE);
                    notificationView.setImageViewBitmap(R.id.iv_image, bitmap);
                    RemoteViews notificationViewBig = new RemoteViews(getPackageName(), R.layout.notification_large);
                    notificationViewBig.setImageViewBitmap(R.id.iv_image, bitmap);
                    notificationViewBig.setTextViewText(R.id.tv_title, remoteMessage.getData().get("title"));
                    Notification notification;

                    int notificationId = new Random().nextInt();
                    String url = remoteMessage.getData().get("url");
                    Intent appIntent = new Intent(Intent.ACTION_VIEW);
                    appIntent.setData(Uri.parse(url));
                    PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), notificationId, appIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


                    // Below API 26 the channel id given to the builder is ignored, so the same
                    // constructor call works on both paths.
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name))
                            .setSmallIcon(R.drawable.ic_notification)
                            .setStyle(new NotificationCompat.DecoratedCustomViewStyle());
                    builder.setCustomBigContentView(notificationViewBig);
                    builder = builder.setCustomContentView(notificationView);
                    builder.setContentIntent(pi);
                    notification = builder.setAutoCancel(true).build();


                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(700);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    Random ran = new Random();
                    int x = ran.nextInt();

                    manager.notify(x, notification);
                }


            } else if (remoteMessage.getData().get("type").equalsIgnoreCase("Banner Notification")) {


                // Same image handling and layouts as the "Banner App Promotion" branch. The only
                // difference is that tapping opens SplashActivity instead of a URL.
                try {
                    URL notificationImageUrl = new URL(remoteMessage.getData().get("icon"));
                    InputStream inputStream = notificationImageUrl.openConnection().getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    saveBitmap(bitmap);
                } catch (IOException e) {
                    System.out.println(e);
                }


                // As in the first branch, the O+ and pre-O paths here differ only in channel
                // registration and accent colour.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    Bitmap bitmap = null;


                    if (imageSaved) {
                        File file = new File(getNotificationDirectory(getApplicationContext()));
                        String path = new File(file, "notification.png").getAbsolutePath();
                        bitmap = loadBitmap(path);
                    } else {
                        bitmap = downloadBitmap(remoteMessage.getData().get("icon"));
                    }

                    String name = getString(R.string.app_name);
                    NotificationChannel mChannel;
                    {
                        String description = "Channel human readable title";
                        int importance = NotificationManager.IMPORTANCE_DEFAULT;
                        mChannel = new NotificationChannel(name, description, importance);

                    }
                    RemoteViews notificationView = new RemoteViews(getPackageName(), R.layout.notification_large);
                    notificationView.setViewVisibility(R.id.tv_title, View.GONE);
                    notificationView.setImageViewBitmap(R.id.iv_image, bitmap);

                    RemoteViews notificationViewBig = new RemoteViews(getPackageName(), R.layout.notification_large);
                    notificationViewBig.setImageViewBitmap(R.id.iv_image, bitmap);
                    notificationViewBig.setTextViewText(R.id.tv_title, remoteMessage.getData().get("title"));

                    // Explicit intent for SplashActivity. Request code 0 and an identical intent
                    // mean all notifications of this type share one PendingIntent, which works
                    // because its content never changes.
                    Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                    PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);


                    Notification notification;

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name))
                            .setSmallIcon(R.drawable.ic_notification)
                            .setStyle(new NotificationCompat.DecoratedCustomViewStyle());
                    builder.setCustomBigContentView(notificationViewBig);
                    builder = builder.setCustomContentView(notificationView);
                    builder.setContentIntent(pi);
                    builder = builder.setAutoCancel(true);
                    builder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                    notification = builder.build();


                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(700);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.createNotificationChannel(mChannel);

                    Random ran = new Random();
                    int x = ran.nextInt();

                    manager.notify(x, notification);


                } else {


                    Bitmap bitmap = null;

                    if (imageSaved) {
                        File file = new File(getNotificationDirectory(getApplicationContext()));
                        String path = new File(file, "notification.png").getAbsolutePath();
                        bitmap = loadBitmap(path);
                    } else {
                        bitmap = downloadBitmap(remoteMessage.getData().get("icon"));
                    }


                    RemoteViews notificationView = new RemoteViews(getPackageName(), R.layout.notification_large);
                    notificationView.setViewVisibility(R.id.tv_title, View.GONE);
                    notificationView.setImageViewBitmap(R.id.iv_image, bitmap);
                    RemoteViews notificationViewBig = new RemoteViews(getPackageName(), R.layout.notification_large);
                    notificationViewBig.setImageViewBitmap(R.id.iv_image, bitmap);
                    notificationViewBig.setTextViewText(R.id.tv_title, remoteMessage.getData().get("title"));
                    Notification notification;

                    Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                    PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);


                    NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name))
                            .setSmallIcon(R.drawable.ic_notification)
                            .setStyle(new NotificationCompat.DecoratedCustomViewStyle());
                    builder.setCustomBigContentView(notificationViewBig);
                    builder = builder.setCustomContentView(notificationView);
                    builder.setContentIntent(pi);
                    notification = builder.setAutoCancel(true).build();


                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(700);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    Random ran = new Random();
                    int x = ran.nextInt();

                    manager.notify(x, notification);
                }


            } else if (remoteMessage.getData().get("type").equalsIgnoreCase("App Promotion")) {
                // "App Promotion" uses the notification_small layout with title, text and image,
                // and, like the other promotion type, opens the "url" value on tap.
                try {
                    URL notificationImageUrl = new URL(remoteMessage.getData().get("icon"));
                    InputStream inputStream = notificationImageUrl.openConnection().getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    saveBitmap(bitmap);
                } catch (IOException e) {
                    System.out.println(e);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Bitmap bitmap = null;
                    if (imageSaved) {
                        File file = new File(getNotificationDirectory(getApplicationContext()));
                        String path = new File(file, "notification.png").getAbsolutePath();
                        bitmap = loadBitmap(path);
                    } else {
                        bitmap = downloadBitmap(remoteMessage.getData().get("icon"));
                    }
                    String name = getString(R.string.app_name);
                    NotificationChannel mChannel;
                    {
                        String description = "Channel human readable title";
                        int importance = NotificationManager.IMPORTANCE_DEFAULT;
                        mChannel = new NotificationChannel(name, description, importance);

                    }
                    // On O+ the collapsed and expanded views both show the same title, text and
                    // image.
                    RemoteViews notificationView = new RemoteViews(getPackageName(), R.layout.notification_small);
                    notificationView.setTextViewText(R.id.tv_title2, remoteMessage.getData().get("title"));
                    notificationView.setTextViewText(R.id.tv_sub2, remoteMessage.getData().get("text"));
                    notificationView.setImageViewBitmap(R.id.imageView2, bitmap);
                    RemoteViews notificationViewBig = new RemoteViews(getPackageName(), R.layout.notification_small);
                    notificationViewBig.setImageViewBitmap(R.id.imageView2, bitmap);
                    notificationViewBig.setTextViewText(R.id.tv_title2, remoteMessage.getData().get("title"));
                    notificationViewBig.setTextViewText(R.id.tv_sub2, remoteMessage.getData().get("text"));
                    int notificationId = new Random().nextInt();
                    String url = remoteMessage.getData().get("url");
                    Intent appIntent = new Intent(Intent.ACTION_VIEW);
                    appIntent.setData(Uri.parse(url));
                    PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), notificationId, appIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    Notification notification;
                    // This branch sets the collapsed view inside the chain, where the others set
                    // it afterwards. Builder setters return the same builder, so the order makes
                    // no difference.
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name)).setSmallIcon(R.drawable.ic_notification).setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                            .setCustomContentView(notificationView);
                    builder.setCustomBigContentView(notificationViewBig);
                    builder.setContentIntent(pi);
                    builder = builder.setAutoCancel(true);
                    builder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                    notification = builder.build();

                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(700);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.createNotificationChannel(mChannel);
                    Random ran = new Random();
                    int x = ran.nextInt();
                    manager.notify(x, notification);


                } else {
                    Bitmap bitmap = null;
                    if (imageSaved) {
                        File file = new File(getNotificationDirectory(getApplicationContext()));
                        String path = new File(file, "notification.png").getAbsolutePath();
                        bitmap = loadBitmap(path);
                    } else {
                        bitmap = downloadBitmap(remoteMessage.getData().get("icon"));
                    }


                    RemoteViews notificationView = new RemoteViews(getPackageName(), R.layout.notification_small);
                    notificationView.setTextViewText(R.id.tv_title2, remoteMessage.getData().get("title"));
                    notificationView.setTextViewText(R.id.tv_sub2, remoteMessage.getData().get("text"));
                    notificationView.setImageViewBitmap(R.id.imageView2, bitmap);
                    // On pre-O the expanded view uses notification_logo instead. It is filled
                    // through the same view ids as notification_small, so that layout must define
                    // them.
                    RemoteViews notificationLogo = new RemoteViews(getPackageName(), R.layout.notification_logo);
                    notificationLogo.setImageViewBitmap(R.id.imageView2, bitmap);
                    notificationLogo.setTextViewText(R.id.tv_title2, remoteMessage.getData().get("title"));
                    notificationLogo.setTextViewText(R.id.tv_sub2, remoteMessage.getData().get("text"));

                    Notification notification;

                    int notificationId = new Random().nextInt();
                    String url = remoteMessage.getData().get("url");
                    Intent appIntent = new Intent(Intent.ACTION_VIEW);
                    appIntent.setData(Uri.parse(url));
                    PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), notificationId, appIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


                    NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name))
                            .setSmallIcon(R.drawable.ic_notification)
                            .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                            .setCustomContentView(notificationView);
                    builder.setCustomBigContentView(notificationLogo);
                    builder.setContentIntent(pi);
                    notification = builder.setAutoCancel(true).build();


                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(700);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    Random ran = new Random();
                    int x = ran.nextInt();

                    manager.notify(x, notification);
                }


            } else if (remoteMessage.getData().get("type").equalsIgnoreCase("Text")) {


                // "Text" skips the image fetch entirely and posts only title and text, under the
                // same app-name channel id as the other types.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                    PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);

                    String name = getString(R.string.app_name);
                    NotificationChannel mChannel;
                    {
                        String description = "Channel human readable title";
                        // IMPORTANCE_LOW makes the channel silent, though the manual vibration
                        // below still runs.
                        int importance = NotificationManager.IMPORTANCE_LOW;
                        mChannel = new NotificationChannel(name, description, importance);

                    }
                    Notification notification;
                    RemoteViews notificationView = new RemoteViews(getPackageName(), R.layout.notification_small);
                    notificationView.setTextViewText(R.id.tv_title2, remoteMessage.getData().get("title"));
                    notificationView.setTextViewText(R.id.tv_sub2, remoteMessage.getData().get("text"));
                    // The image view is hidden because no bitmap is fetched for this type.
                    notificationView.setViewVisibility(R.id.imageView2, View.GONE);


                    // Only a collapsed custom view is set; text notifications get no separate
                    // expanded view.
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name))
                            .setSmallIcon(R.drawable.ic_notification)
                            .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                            .setCustomContentView(notificationView);
                    builder.setContentIntent(pi);
                    builder = builder.setAutoCancel(true);
                    builder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                    notification = builder.build();


                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(700);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.createNotificationChannel(mChannel);
                    Random ran = new Random();
                    int x = ran.nextInt();
                    manager.notify(x, notification);


                } else {
                    // Pre-O text path: same content as above, with no channel, no importance and
                    // no accent colour.
                    Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                    PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);


                    RemoteViews notificationView = new RemoteViews(getPackageName(), R.layout.notification_small);
                    notificationView.setTextViewText(R.id.tv_title2, remoteMessage.getData().get("title"));
                    notificationView.setTextViewText(R.id.tv_sub2, remoteMessage.getData().get("text"));

                    notificationView.setViewVisibility(R.id.imageView2, View.GONE);
                    Notification notification;

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name))
                            .setSmallIcon(R.drawable.ic_notification)
                            .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                            .setCustomContentView(notificationView);
                    builder.setContentIntent(pi);
                    notification = builder.setAutoCancel(true).build();

                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(700);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    Random ran = new Random();
                    int x = ran.nextInt();
                    manager.notify(x, notification);
                }
            }

            // Logged after whichever branch ran, including unknown types. A missing "type" would
            // already have thrown at the first comparison.
            try {
                Log.d("NotificationType", "  " + remoteMessage.getData().get("type"));
                Log.d("NotificationType", "  " + remoteMessage.getData().get("icon"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Writes the bitmap as <files>/Notification/notification.png and sets imageSaved only after
     * the stream is flushed and closed. Any failure during the write is turned into an IOException
     * for the caller to catch.
     */
    private void saveBitmap(Bitmap image) throws IOException {
        // Without the permission nothing is written and imageSaved stays false, so callers fall
        // back to downloadBitmap.
        if (hasStoragePermission()) {
            File pictureFile = new File(getNotificationDirectory(getApplicationContext()));
            pictureFile.mkdirs();
            pictureFile = new File(pictureFile, "notification" + ".png");
            // FileOutputStream truncates an existing notification.png, so each saved image
            // replaces the one from the previous message.
            FileOutputStream fos = new FileOutputStream(pictureFile);

            try {
                // PNG is lossless, so the quality value 100 is ignored. A null image from a failed
                // decode throws here and ends up as the rethrown IOException.
                image.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                imageSaved = true;

                // Asks the media scanner to index the file. The scan runs asynchronously, and its
                // callback only logs the path and the resulting uri.
                MediaScannerConnection.scanFile(getApplicationContext(),
                        new String[]{pictureFile.getAbsolutePath()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                Log.i("ExternalStorage", "-> uri=" + uri);
                            }
                        });

            } catch (Exception e) {
                // The new IOException carries no message or cause from the original failure.
                throw new IOException();
            }

        } else {
            imageSaved = false;
        }
    }


    /**
     * True only when WRITE_EXTERNAL_STORAGE is granted to the app or its caller. This check alone
     * decides whether saveBitmap writes anything.
     */
    private boolean hasStoragePermission() {
        return getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns the path of <files>/Notification with a trailing separator, creating the folder if
     * it is missing; for example, a files directory <files> gives "<files>/Notification/". Callers
     * add "notification.png" through new File(dir, name), which accepts the trailing separator.
     */
    private static String getNotificationDirectory(Context context) {
        File pictureFile = new File(context.getFilesDir().getAbsolutePath() + File.separator + "Notification");
        if (!pictureFile.exists()) {
            pictureFile.mkdir();
        }
        return pictureFile.getAbsolutePath() + File.separator;
    }

    /**
     * Downloads and decodes the image at the given URL, returning null on an IOException. The URL
     * must use http or https, because the connection is cast to HttpURLConnection.
     */
    private static Bitmap downloadBitmap(String notificationIconUrl) {
        URL notificationImageUrl = null;
        HttpURLConnection connection;
        try {
            notificationImageUrl = new URL(notificationIconUrl);
            connection = (HttpURLConnection) notificationImageUrl.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream inputStream = connection.getInputStream();
            // decodeStream returns null instead of throwing when the bytes are not an image, so
            // that case also yields null.
            return BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decodes the file at path as ARGB_8888. Returns null if the file is missing or unreadable, or
     * if its contents are not an image.
     */
    private static Bitmap loadBitmap(String path) {
        Bitmap bitmap = null;


        try {
            final File file = new File(path);
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeStream(new FileInputStream(file), null, options);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }


}
