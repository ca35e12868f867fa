/*
 * Stand-in for Google Play services' GCM InstanceID (com.google.android.gms:play-services-gcm is not served here and
 * the GCM service is gone). Written from the SDK's calls only: it hands out one token per sender and scope, kept on
 * the device until the instance id is deleted.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class InstanceID {

    private final SharedPreferences store;

    private InstanceID(Context context) {
        store = context.getApplicationContext().getSharedPreferences("stub.gcm.instanceid", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getToken(String authorizedEntity, String scope) {
        String key = authorizedEntity + "|" + scope;
        String token = store.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            store.edit().putString(key, token).commit();
        }
        return token;
    }

    public void deleteInstanceID() {
        store.edit().clear().commit();
    }
}
