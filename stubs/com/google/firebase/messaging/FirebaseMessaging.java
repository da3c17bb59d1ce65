/** Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): keeps the topics subscribed in this process. */
package com.google.firebase.messaging;

import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final String TAG = "FirebaseMessaging";
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final Set<String> topics = new LinkedHashSet<String>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * Returns nothing here; Firebase's subscribeToTopic and unsubscribeFromTopic return a Task and
     * go through the Firebase servers.
     */
    public synchronized void subscribeToTopic(String topic) {
        topics.add(topic);
        Log.d(TAG, "subscribeToTopic " + topic);
    }

    public synchronized void unsubscribeFromTopic(String topic) {
        topics.remove(topic);
        Log.d(TAG, "unsubscribeFromTopic " + topic);
    }

    /** For runs and tests: a copy of the topics currently subscribed. */
    public synchronized Set<String> getTopics() {
        return new LinkedHashSet<String>(topics);
    }
}
