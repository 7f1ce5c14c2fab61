/*
 * Receives Firebase Cloud Messaging token refreshes and only logs that a new token arrived,
 * without writing the token itself to the log.
 */
package com.evlerix.batterychat;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {

        super.onNewToken(token);
        Log.e("TOKEN", "New token received");

    }
}
