package velverix.ruleengine.pushmanager;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import velverix.activitysdk.ContextSdk;

/**
 * GCM side of push registration: the token for the app's sender id, its topics, and the Play services check that
 * gates GCM and FCM registration alike.
 */
public class GcmTopicManager {

    private static final String[] TOPICS = {"global"};

    public static String fetchGcmToken(Context context) throws Exception {
        return InstanceID.getInstance(context).getToken(ContextSdk.getGCMSenderId(context), GoogleCloudMessaging.INSTANCE_ID_SCOPE);
    }

    public static void subscribeTopics(String token, Context context) throws Exception {
        GcmPubSub pubSub = GcmPubSub.getInstance(context);
        for (String topic : TOPICS) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }

    public static void deleteGcmToken(Context context) throws Exception {
        InstanceID.getInstance(context).deleteInstanceID();
    }

    public static boolean checkPlayServices(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }
}
