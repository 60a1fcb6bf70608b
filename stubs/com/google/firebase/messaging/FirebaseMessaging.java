/*
 * Stand-in for the push service's topic client (not served): keeps the topics it was given.
 */
package com.google.firebase.messaging;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class FirebaseMessaging {
    private static final FirebaseMessaging sInstance = new FirebaseMessaging();
    public final Set<String> topics = new CopyOnWriteArraySet<String>();

    public static FirebaseMessaging getInstance() {
        return sInstance;
    }

    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }
}
