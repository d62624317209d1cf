/*
 * Application object that other code reaches through getInstance once onCreate has stored it.
 * onCreate creates the app-wide Relay, fetches the analytics instance and switches on @State
 * saving for all activities and support fragments. The two analytics methods send screen views and
 * item events to that instance.
 */
package com.norvivex.skincare;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.norvivex.skincare.c.Relay;
import com.evernote.android.state.StateSaver;
import com.google.firebase.analytics.FirebaseAnalytics;

public class EmigrantApplication extends Application {

    // Instance
    private static EmigrantApplication instance;
    // App-wide events
    private Relay relay;
    // Firebase Analytics
    private FirebaseAnalytics firebaseAnalytics;

    public static EmigrantApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        relay = new Relay();
        // Get the Analytics instance
        firebaseAnalytics = getFirebaseAnalytics();
        // This switch is what makes the @State fields of the activities get saved and restored.
        StateSaver.setEnabledForAllActivitiesAndSupportFragments(this, true);

    }

    public Relay getRelay() {
        return relay;
    }

    /**
     * Synchronized so only one instance is created when several threads call it at once; later
     * calls return the cached instance.
     */
    public synchronized FirebaseAnalytics getFirebaseAnalytics() {
        if (firebaseAnalytics == null) {
            // Obtain the FirebaseAnalytics instance.
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }
        return firebaseAnalytics;
    }

    public void trackScreen(String screenName, Activity activity) {
        getFirebaseAnalytics().setCurrentScreen(activity, screenName, null);

    }

    /**
     * Sends one event whose bundle holds the item id, the item name and a fixed content type of
     * "Post".
     */
    public void logItemEvent(String event, String itemName, String itemId) {

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Post");
        firebaseAnalytics.logEvent(event, bundle);

    }

}
