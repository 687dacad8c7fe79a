package com.torbelor.njmotecpark.utils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Observable;
import rx.functions.Action0;
import rx.subjects.Subject;
import rx.subjects.UnicastSubject;

/**
 * Event bus on RxJava subjects: each register call gets a subject of its own for the tag, so one
 * tag may have several subscribers. The subject keeps what is posted after register until its
 * subscriber arrives (callers subscribe on the io scheduler, which lands later); null values are
 * passed through. A subject leaves the bus when its subscriber unsubscribes.
 */
public class Rxbus {
    private static Rxbus instance;
    private final Map<Object, List<Subject<Object, Object>>> subjects = new ConcurrentHashMap<>();

    public static synchronized Rxbus getInstance() {
        if (instance == null) {
            instance = new Rxbus();
        }
        return instance;
    }

    /**
     * Returns a raw observable, so callers can subscribe with any value type.
     */
    public synchronized Observable register(Object tag) {
        List<Subject<Object, Object>> list = subjects.get(tag);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            subjects.put(tag, list);
        }
        final List<Subject<Object, Object>> tagged = list;
        final Subject<Object, Object> subject = UnicastSubject.<Object>create().toSerialized();
        list.add(subject);
        return subject.doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                tagged.remove(subject);
            }
        });
    }

    public void post(Object tag, Object value) {
        List<Subject<Object, Object>> list = subjects.get(tag);
        if (list != null) {
            for (Subject<Object, Object> subject : list) {
                subject.onNext(value);
            }
        }
    }
}
