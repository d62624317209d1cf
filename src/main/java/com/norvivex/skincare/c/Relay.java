/*
 * Forwards published objects through an RxJava PublishSubject, so subscribers get only items sent
 * after they subscribe.
 */
package com.norvivex.skincare.c;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class Relay {
    private PublishSubject<Object> subject = PublishSubject.create();

    public void publish(Object object) {
        subject.onNext(object);
    }

    public Observable<Object> observe() {
        return subject;
    }
}
