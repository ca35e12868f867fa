/*
 * Stand-in for Google Play services' GcmPubSub (play-services-gcm is not served here): keeps the topics a token is
 * subscribed to on the device.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public class GcmPubSub {

    private final SharedPreferences store;

    private GcmPubSub(Context context) {
        store = context.getApplicationContext().getSharedPreferences("stub.gcm.pubsub", Context.MODE_PRIVATE);
    }

    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub(context);
    }

    public void subscribe(String registrationToken, String topic, Bundle extras) {
        Set<String> topics = new HashSet<>(store.getStringSet(registrationToken, new HashSet<String>()));
        topics.add(topic);
        store.edit().putStringSet(registrationToken, topics).commit();
    }
}
