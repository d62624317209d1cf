/*
 * When Firebase issues a new registration token, subscribes the device to the Skincare-topic topic
 * so that pushes sent to that topic reach it, then logs the token.
 */
package com.norvivex.skincare.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;

public class FireBaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String token = FirebaseInstanceId.getInstance().getToken();

        FirebaseMessaging.getInstance().subscribeToTopic("Skincare-topic");

        Log.d("FireBaseIIDService", "Refreshed token: " + token);
    }
}
