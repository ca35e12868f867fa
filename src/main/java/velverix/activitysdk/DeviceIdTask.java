package velverix.activitysdk;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

import velverix.analytics.handler.AnalyticsPayload;
import velverix.context.prefs.DeviceUtils;
import velverix.context.prefs.PreferenceStore;
import velverix.util.net.HttpClient2;

/**
 * Announces the device id to the backend ("initialize"): the first time, and again under a new id, with the old one
 * so the server can merge them. On success the device counts as registered and the server's user id is kept.
 */
class DeviceIdTask extends AsyncTask<Void, Void, Void> {

    private final boolean firstRegister;
    private final Context context;
    private final String oldDeviceId;

    DeviceIdTask(boolean firstRegister, Context context) {
        this(firstRegister, context, "");
    }

    DeviceIdTask(boolean firstRegister, Context context, String oldDeviceId) {
        this.firstRegister = firstRegister;
        this.context = context.getApplicationContext();
        this.oldDeviceId = oldDeviceId;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            ContextSdk sdk = new ContextSdk(context);
            String query = "app_id=" + sdk.getAppId() + "&api_key=" + sdk.getApiKey() + "&app_key=" + sdk.getAppKey()
                    + "&sdk_version=" + ContextSdk.getSdkVersion() + "&sdk_i_version=" + ContextSdk.getSdkIntVersion()
                    + "&device_id=" + Api.getDeviceId(context) + "&old_device_id=" + DeviceUtils.urlEncode(oldDeviceId)
                    + "&first_register=" + firstRegister + "&android_id=" + Api.getAndroidId(context)
                    + "&app_version=" + DeviceUtils.urlEncode(AnalyticsPayload.getAppVersion(context))
                    + "&app_package=" + AnalyticsPayload.getAppPackage(context) + "&platform=Android"
                    + "&pv=" + DeviceUtils.urlEncode(DeviceUtils.getAndroidVersion()) + "&message_id=" + DeviceUtils.generateUniqueId();
            HttpClient2 client = new HttpClient2(context);
            String response = client.request("https://api.nimbus.example/i/V1/initialize?", query, null);
            if (client.getResponseCode() == 200) {
                JSONObject result = new JSONObject(response);
                if (result.optString("result").equalsIgnoreCase("success")) {
                    PreferenceStore.putBoolean("deviceFirstRegister", true, context);
                    String serverUserId = result.optString("user_id", "");
                    if (serverUserId.length() > 0)
                        PreferenceStore.putString("deviceServerUserId", serverUserId, context);
                }
            }
        } catch (Exception e) {
        }
        return null;
    }
}
