package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for Firebase Cloud Messaging's topic subscriptions: it remembers the topics it is
 * subscribed to, so that a run can read them back.
 */
public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    public final Set<String> topics = new LinkedHashSet<>();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /**
     * Only records the topic; Firebase Messaging registers it with its servers.
     */
    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }
}
