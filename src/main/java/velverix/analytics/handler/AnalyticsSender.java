package velverix.analytics.handler;

import android.content.Context;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

import velverix.activitysdk.Api;
import velverix.context.prefs.PreferenceStore;

/**
 * SessionTracker's uploader: every session update and event batch is queued in EventDatabase's CONNECTIONS table
 * and sent, oldest first, to the analytics server; a request stays queued until the server answers 200.
 */
class AnalyticsSender {

    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private EventDatabase eventStore;
    private boolean enableLog;
    private SessionTracker listener;
    private Context context;
    private String sessionId = "", appKey = "", apiKey = "", serverUrl, sdkVersion = "", platformVersion = "", appId = "";
    private String deviceId = "", userId = "";

    void setEventStore(EventDatabase eventStore) { this.eventStore = eventStore; }

    void setEnabled(boolean enableLog) { this.enableLog = enableLog; }

    void setListener(SessionTracker listener) { this.listener = listener; }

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
        queue("begin_session=1&events=" + encode(events.toString()));
    }

    void sendSessionEnd(JSONArray events, int duration) {
        queue("end_session=1&session_duration=" + duration + "&events=" + encode(events.toString()));
    }

    void sendSessionUpdate(JSONArray events, int duration) {
        queue("session_duration=" + duration + "&events=" + encode(events.toString()));
    }

    void sendSessionResume(JSONArray events, int foregroundSeconds) {
        queue("foreground_duration=" + foregroundSeconds + "&events=" + encode(events.toString()));
    }

    void sendSessionEvents(String json) {
        queue("session_record=" + encode(json));
    }

    void sendEvents(JSONArray events, String key) {
        if (enableLog)
            Log.d("TSD", "queued event " + key);
        queue("events=" + encode(events.toString()));
    }

    private void queue(String data) {
        if (eventStore == null)
            return;
        if (context != null)
            loadIds();
        eventStore.addConnection("app_key=" + encode(appKey) + "&api_key=" + encode(apiKey) + "&app_id=" + encode(appId)
                + "&device_id=" + encode(deviceId) + "&appuserid=" + encode(userId) + "&sid=" + encode(sessionId)
                + "&sdk_version=" + encode(sdkVersion) + "&pv=" + encode(platformVersion)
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
                        if (connection[0] == null || post(serverUrl + "i/V1/events", connection[1]) != 200)
                            return;
                        eventStore.removeConnection(connection[0]);
                    }
                } catch (Exception e) {
                    if (enableLog)
                        Log.d("TSD", "analytics upload failed: " + e);
                }
            }
        });
    }

    private static int post(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
