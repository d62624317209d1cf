package com.norvivex.skincare.c;

import io.reactivex.Observable;

public class Relay {
    /**
     * publish and observe both use this one instance, and observe returns it directly.
     */
    private io.reactivex.subjects.PublishSubject<Object> subject = io.reactivex.subjects.PublishSubject.create();

    public void publish(Object object) {
        subject.onNext(object);
    }

    public Observable<Object> observe() {
        return subject;
    }
}
