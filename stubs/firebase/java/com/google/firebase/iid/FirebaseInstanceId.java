package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase Instance ID: it makes one random token for this run and hands it out.
 */
public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * Never null here; Firebase's getToken can return null until a token exists.
     */
    public String getToken() {
        return token;
    }
}
