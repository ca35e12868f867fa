package velverix.ruleengine.pushmanager;

import android.content.Context;

/**
 * FCM side of push registration. Firebase is looked up by reflection, as PushRegistrar does, so the SDK runs in
 * apps without it.
 */
class PushTokenProvider {

    static String fetchFcmToken(Context context) throws Exception {
        Class<?> iid = Class.forName("com.google.firebase.iid.FirebaseInstanceId");
        Object instance = iid.getMethod("getInstance").invoke(null);
        return (String) iid.getMethod("getToken").invoke(instance);
    }

    static void prepareFcm(Context context) throws Exception {
        Class<?> messaging = Class.forName("com.google.firebase.messaging.FirebaseMessaging");
        Object instance = messaging.getMethod("getInstance").invoke(null);
        messaging.getMethod("setAutoInitEnabled", boolean.class).invoke(instance, true);
    }
}
