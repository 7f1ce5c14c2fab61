// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (not served here): the service
// that the messaging host starts and hands new push tokens to.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }
}
