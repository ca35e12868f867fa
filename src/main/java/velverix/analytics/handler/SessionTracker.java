/*
 * Turns analytics calls into single-element JSON arrays and routes them to an AnalyticsSender by
 * event key, while timing the current session. One instance is shared process-wide through
 * getInstance. configure, or initStorage after getInstance, must run before events are sent so
 * that the sender has its context, keys and EventDatabase. startTimer starts the timing and
 * schedules a tick every 30 seconds that passes elapsed seconds to saveDuration; stopTimer cancels
 * the ticks and hands the remainder to endSessionIfDue.
 */
package velverix.analytics.handler;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import velverix.context.prefs.DeviceUtils;
import velverix.context.prefs.PreferenceStore;
import velverix.util.common.ConfigFlags;
import velverix.util.common.SdkUtils;

public class SessionTracker {

    /**
     * Created by the first getInstance call and returned by every later call.
     */
    private static SessionTracker instance = null;

    private final String tag = "TSD";

    private Timer timer = null;

    private static String defaultValue = "";

    /**
     * Static and overwritten by every getInstance and configure call, so processEvent and the
     * ticks use whichever context was passed most recently.
     */
    public static Context appContext;

    private EventDatabase eventDatabase;

    /**
     * Epoch seconds of the session start or of the last accounted tick; the Session_End duration
     * is measured from this value.
     */
    private long sessionStartTime;

    /**
     * Epoch seconds of the last App_Foreground event processed; while it is 0, App_Background
     * reports a duration of 0.
     */
    private static long lastForegroundTime;

    private int sessionIndex;

    private boolean sessionActive;

    /**
     * Seconds accumulated but not yet handed to the sender; the whole int part is sent and then
     * subtracted.
     */
    private long pendingDuration;

    private AnalyticsSender eventSender;

    private SessionTracker() {

        try {

            eventSender = new AnalyticsSender();

            sessionActive = false;

            pendingDuration = 0;

            sessionIndex = 0;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static SessionTracker getInstance(Context context) {

        try {

            appContext = context;

            if (instance == null) {
                instance = new SessionTracker();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return instance;
    }

    private void startSessionTiming() {

        try {

            // Seconds, not milliseconds, matching every other time comparison in this class.
            sessionStartTime = System.currentTimeMillis() / 1000;
            eventSender.flushSession();
            eventSender.saveDuration(1);
            sessionActive = true;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * E.g. start 1000, stop 1045: pendingDuration becomes 45, endSessionIfDue(45) runs, and
     * pendingDuration returns to 0.
     */
    private void stopSessionTiming() {

        try {

            long now = System.currentTimeMillis() / 1000;
            pendingDuration += (now - sessionStartTime);

            int duration = (int) pendingDuration;
            eventSender.endSessionIfDue(duration);

            pendingDuration -= duration;

            sessionActive = false;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void tickSessionTiming() {

        try {

            if (!sessionActive)
                return;

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // With the screen off, sessionStartTime is not advanced, so the next tick with the
            // screen on counts the whole gap: ticks at 1030 (on), 1060 (off) and 1090 (on) add 60
            // at 1090.
            if (!DeviceUtils.isScreenOn(appContext)) {
                AnalyticsHelper.flush();
                return;
            }
        } catch (Exception e) {
        }

        try {
            long now = System.currentTimeMillis() / 1000;
            pendingDuration += (now - sessionStartTime);
            // Moving the start forward makes each tick add only the time since the previous tick;
            // it also shortens what a later Session_End measures.
            sessionStartTime = now;

            int duration = (int) pendingDuration;
            eventSender.saveDuration(duration);
            pendingDuration -= duration;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires a fresh EventDatabase into the sender using the static appContext, so getInstance must
     * already have supplied a context.
     */
    public void initStorage() {
        try {

            eventDatabase = new EventDatabase(appContext);
            eventSender.setEventStore(eventDatabase);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void configure(Context context, String appKey, String apiKey,
                          String serverUrl, String appVersion, String sdkVersion,
                          String platformVersion, String appPackage,
                          boolean enableLog) {

        try {

            appContext = context;

            eventDatabase = new EventDatabase(context);

            eventSender.setEnabled(enableLog);
            // The sender gets this tracker as its listener. Note that the appVersion argument is
            // what is passed to setSessionId.
            eventSender.setListener(this);
            eventSender.setContext(context);
            eventSender.setSessionId(appVersion);
            eventSender.setAppKey(appKey);
            eventSender.setApiKey(apiKey);
            eventSender.setServerUrl(serverUrl);
            eventSender.setSdkVersion(sdkVersion);
            eventSender.setPlatformVersion(platformVersion);
            eventSender.setAppId(appPackage);
            eventSender.setEventStore(eventDatabase);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The label is stored as appId and the value as duration; for CSession_Start or CSession_End
     * keys, processEvent forwards that duration. No millis are set, so the record has no
     * "mtimestamp".
     */
    public void recordCustomSession(String key, String label, int value) {
        try {
            EventRecord record = new EventRecord();
            record.key = key;
            record.appId = label;
            record.duration = value;

            long now = System.currentTimeMillis();
            record.timestamp = now / 1000;
            processEvent(record);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void recordCampaignEvent(String key, String campaignId, Map<String, Object> segmentation, int count, double sum) {
        try {
            EventRecord record = new EventRecord();
            record.key = key;
            record.campaignId = campaignId;
            record.extras = segmentation;

            long now = System.currentTimeMillis();

            record.timestamp = now / 1000;
            processEvent(record);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only this builder sets millis, so only these records carry "mtimestamp" next to the seconds
     * timestamp.
     */
    public void recordEvent(String key, Map<String, Object> segmentation,
                            int count, double sum) {

        try {

            EventRecord record = new EventRecord();
            record.key = key;
            record.extras = segmentation;

            long now = System.currentTimeMillis();

            record.timestamp = now / 1000;
            record.millis = now;
            processEvent(record);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one JSON record on top of the context string, adds sid, timestamps, campaign and app
     * IDs and segmentation, then dispatches on the key, ignoring case. The extras map is the
     * caller's own map, so the keys removed below disappear from it too.
     */
    public void processEvent(final EventRecord event) {
        try {

            JSONArray eventArray = new JSONArray();
            JSONObject recordObject = null;
            // Seconds subtracted from the Session_End duration; it stays 0 unless a usable
            // "_remove_duration" is given.
            int removeSeconds = 0;

            try {

                final String baseString = AnalyticsPayload.buildContextString(appContext, false);

                recordObject = new JSONObject(baseString);

                recordObject.put("key", event.key);

                try {

                    // Order of the sid source: the stored preference, then "sid" in the extras,
                    // then a new random UUID that is saved so later events reuse it.
                    String existingSessionId = PreferenceStore.getPreference("sessionUniqueIDValue", appContext);
                    if (existingSessionId != null && existingSessionId.length() > 0) {
                        recordObject.put("sid", existingSessionId);
                    } else {

                        if (event.extras != null && event.extras.containsKey("sid")) {
                            recordObject.put("sid", event.extras.get("sid"));
                        } else {
                            existingSessionId = UUID.randomUUID().toString();
                            PreferenceStore.setPreference("sessionUniqueIDValue", existingSessionId, appContext);
                            recordObject.put("sid", existingSessionId);
                        }

                    }
                } catch (Exception ex) {
                }


                recordObject.put("timestamp", event.timestamp);

                if (event.millis > 0)
                    recordObject.put("mtimestamp", event.millis);

                // seconds to subtract from the reported session duration
                try {
                    if (event.key.equalsIgnoreCase("Session_End") && event.extras != null) {
                        // The cast requires a String. Any other type, or text that is not a
                        // number, throws inside this try, and removeSeconds stays 0; e.g. "5"
                        // subtracts 5 seconds.
                        final String secondValue = (String) event.extras.get("_remove_duration");
                        if (secondValue != null && secondValue.length() > 0) {
                            removeSeconds = Integer.parseInt(secondValue);

                            // Removed so the value is not also sent inside segmentation; an
                            // emptied map is set to null so no empty "segmentation" is added.
                            event.extras.remove("_remove_duration");
                            if (event.extras.isEmpty())
                                event.extras = null;
                        }
                    }
                } catch (Exception e) {
                }


                try {

                    // For the four campaign keys, camp_type moves from the segmentation to the top
                    // level of the record.
                    if (event.key.equalsIgnoreCase(SdkUtils.CampaignTypes.CampaignType.CmpTypeReceived.getValue()) ||
                            event.key.equalsIgnoreCase(SdkUtils.CampaignTypes.CampaignType.CmpTypeViewed.getValue()) ||
                            event.key.equalsIgnoreCase(SdkUtils.CampaignTypes.CampaignType.CmpTypeDeleted.getValue()) ||
                            event.key.equalsIgnoreCase(SdkUtils.CampaignTypes.CampaignType.CmpTypeClicked.getValue())) {

                        if (event.extras != null) {
                            String campaignType = (String) event.extras.get("camp_type");
                            if (campaignType != null && campaignType.length() > 0) {
                                recordObject.put("camp_type", campaignType);
                                event.extras.remove("camp_type");
                                if (event.extras.isEmpty())
                                    event.extras = null;
                            }
                        }

                    }

                } catch (Exception e) {

                }

                try {

                    if (event.campaignId != null)
                        recordObject.put("campid", event.campaignId);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {

                    if (event.appId != null)
                        recordObject.put("appid", event.appId);

                } catch (Exception e) {
                    e.printStackTrace();
                }


                if (event.extras != null) {
                    JSONObject segmentaionObject = new JSONObject(
                            event.extras);
                    recordObject.put("segmentation", segmentaionObject);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            eventArray.put(recordObject);

            String eventJsonString = eventArray.toString();

            if (ConfigFlags.debug) {
                try {
                    URLEncoder.encode(eventJsonString, "UTF-8");

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            try {
                // Runs before every dispatch; a failure here is ignored and sending still goes
                // ahead.
                eventSender.loadIds();
            } catch (Exception e) {
            }

            if (event.key.equalsIgnoreCase("App_Foreground")) {
                lastForegroundTime = System.currentTimeMillis() / 1000;
            }

            if (event.key.equalsIgnoreCase("Session_End")) {

                long end = System.currentTimeMillis();
                // The fractional current seconds minus the start, truncated, minus removeSeconds.
                // E.g. end 1,000,123,456 ms gives 1,000,123.456; with start 1,000,000 that is
                // 123.456, truncated to 123; with removeSeconds 5 the result is 118.
                int sessionDuration = (int) ((end / 1000.0) - sessionStartTime) - removeSeconds;
                eventSender.sendSessionEnd(eventArray, sessionDuration);

            } else if (event.key.equalsIgnoreCase("Session_Start")) {
                eventSender.sendSessionBegin(eventArray);

            } else if (event.key.equalsIgnoreCase("CSession_Start")
                    || event.key.equalsIgnoreCase("CSession_End")) {
                eventSender.sendSessionUpdate(eventArray, event.duration);

            } else if (event.key.equalsIgnoreCase("App_Background")) {

                int sessionDuration = 0;
                // Measures from the last App_Foreground; if none has been processed, the reported
                // duration is 0.
                if (lastForegroundTime > 0) {

                    long end = System.currentTimeMillis() / 1000;
                    sessionDuration = (int) (end - lastForegroundTime);

                }

                eventSender.sendSessionResume(eventArray, sessionDuration);

            } else if (event.key.equalsIgnoreCase("Session_Record")) {

                // This branch alone passes the JSON text instead of the array.
                eventSender.sendSessionEvents(eventArray.toString());

            } else {
                // Every other key, custom events included, goes out with the key itself.
                eventSender.sendEvents(eventArray, event.key);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void startTimer() {

        try {

            // Any existing timer is cancelled first, so repeated calls never leave two tick
            // schedules running.
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }

            timer = new Timer();
            // The first tick comes 30 seconds after scheduling and then every 30 seconds, on the
            // Timer's own background thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {

                    SessionTracker.this.tickSessionTiming();

                }
            }, 30 * 1000, 30 * 1000);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Runs after scheduling; timing restarts and the sender is flushed even if a session
            // was already active.
            startSessionTiming();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void stopTimer() {
        try {
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Runs even when no timer existed, and reports whatever has elapsed since
            // sessionStartTime.
            stopSessionTiming();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
