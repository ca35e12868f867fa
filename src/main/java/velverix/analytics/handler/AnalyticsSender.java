package velverix.analytics.handler;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

import velverix.activitysdk.Api;
import velverix.context.prefs.DeviceUtils;
import velverix.context.prefs.PreferenceStore;
import velverix.util.net.HttpClient2;

/**
 * SessionTracker's uploader: every session update and event batch is queued in EventDatabase's CONNECTIONS table
 * and sent, oldest first, to the analytics server; a request stays queued until the server answers 200.
 */
class AnalyticsSender {

    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private EventDatabase eventStore;
    private Context context;
    private String sessionId = "", appKey = "", apiKey = "", serverUrl, sdkVersion = "", platformVersion = "", appId = "";
    private String deviceId = "", userId = "";

    void setEventStore(EventDatabase eventStore) { this.eventStore = eventStore; }

    void setEnabled(boolean enableLog) { }

    void setListener(SessionTracker listener) { }

    void setContext(Context context) { this.context = context; }

    void setSessionId(String sessionId) { this.sessionId = sessionId; }

    void setAppKey(String appKey) { this.appKey = appKey; }

    void setApiKey(String apiKey) { this.apiKey = apiKey; }

    void setServerUrl(String serverUrl) { this.serverUrl = serverUrl; }

    void setSdkVersion(String sdkVersion) { this.sdkVersion = sdkVersion; }

    void setPlatformVersion(String platformVersion) { this.platformVersion = platformVersion; }

    void setAppId(String appId) { this.appId = appId; }

    void loadIds() {
        deviceId = Api.getDeviceId(context);
        userId = Api.getUserId(context);
        String sid = PreferenceStore.getString("sessionUniqueIDValue", context);
        if (sid != null && sid.length() > 0)
            sessionId = sid;
    }

    void flushSession() {
        tick();
    }

    void saveDuration(int seconds) {
        queue("session_duration=" + seconds);
    }

    /** The seconds since the last update: the Session_End that follows reports them. */
    void endSessionIfDue(int seconds) {
    }

    void sendSessionBegin(JSONArray events) {
        queue("begin_session=1&events=" + DeviceUtils.urlEncode(events.toString()));
    }

    void sendSessionEnd(JSONArray events, int duration) {
        queue("end_session=1&session_duration=" + duration + "&events=" + DeviceUtils.urlEncode(events.toString()));
    }

    void sendSessionUpdate(JSONArray events, int duration) {
        queue("session_duration=" + duration + "&events=" + DeviceUtils.urlEncode(events.toString()));
    }

    void sendSessionResume(JSONArray events, int foregroundSeconds) {
        queue("foreground_duration=" + foregroundSeconds + "&events=" + DeviceUtils.urlEncode(events.toString()));
    }

    void sendSessionEvents(String json) {
        queue("session_record=" + DeviceUtils.urlEncode(json));
    }

    void sendEvents(JSONArray events, String key) {
        DeviceUtils.sendZipData("AnalyticsSender : queued event : " + key);
        queue("events=" + DeviceUtils.urlEncode(events.toString()));
    }

    private void queue(String data) {
        if (eventStore == null)
            return;
        if (context != null)
            loadIds();
        eventStore.addConnection("app_key=" + DeviceUtils.urlEncode(appKey) + "&api_key=" + DeviceUtils.urlEncode(apiKey)
                + "&app_id=" + DeviceUtils.urlEncode(appId) + "&device_id=" + DeviceUtils.urlEncode(deviceId)
                + "&appuserid=" + DeviceUtils.urlEncode(userId) + "&sid=" + DeviceUtils.urlEncode(sessionId)
                + "&sdk_version=" + DeviceUtils.urlEncode(sdkVersion) + "&pv=" + DeviceUtils.urlEncode(platformVersion)
                + "&timestamp=" + (System.currentTimeMillis() / 1000) + "&" + data);
        tick();
    }

    private void tick() {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    while (serverUrl != null && eventStore != null && !eventStore.isConnectionsEmpty()) {
                        String[] connection = eventStore.getFirstConnection();
                        if (connection[0] == null)
                            return;
                        HttpClient2 client = new HttpClient2(context);
                        client.post(serverUrl + "i/V1/events", connection[1], null);
                        if (client.getResponseCode() != 200)
                            return;
                        eventStore.removeConnection(connection[0]);
                    }
                } catch (Exception e) {
                    DeviceUtils.sendZipData("AnalyticsSender : upload failed : " + e);
                }
            }
        });
    }
}
