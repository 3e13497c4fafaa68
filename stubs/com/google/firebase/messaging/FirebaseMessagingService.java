// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (a Google service that can't be had here):
// a plain Service; whoever delivers a message calls onMessageReceived on it.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
