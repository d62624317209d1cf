package com.norvivex.skincare.c;

import io.reactivex.a_2;

public class Relay {
    /**
     * publish and observe both use this one instance, and observe returns it directly.
     */
    private io.reactivex.e.a<Object> subject = io.reactivex.e.a.b();

    public void publish(Object object) {
        subject.a(object);
    }

    public a_2<Object> observe() {
        return subject;
    }
}
