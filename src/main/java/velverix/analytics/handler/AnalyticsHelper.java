package velverix.analytics.handler;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import velverix.activitysdk.Api;
import velverix.activitysdk.ContextSdk;
import velverix.context.prefs.DeviceUtils;
import velverix.context.prefs.PreferenceStore;
import velverix.util.common.ConfigFlags;
import velverix.util.common.SdkUtils;

/**
 * The session and event facade over SessionTracker: it begins and ends sessions (a session expires through
 * SessionReceiver after the session timeout in the background) and records events, keeping the per-session state
 * the campaign rules read.
 */
public class AnalyticsHelper {

    public static AnalyticsHelper activeHelper = null;
    public static String lastPushCampaignId = "";
    /** True while a session runs (the app in the foreground): only then may in-app, rating and survey campaigns show. */
    public static boolean pushMode = false;
    public static int inAppViewCount = 0, pushModePushCount = 0, otherPushCount = 0;
    public static JSONArray eventList = new JSONArray();
    private static boolean initialized = false;

    public boolean active = false;
    private Context context;

    public AnalyticsHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Configures SessionTracker and its queue once per process. */
    public static synchronized void prepare(Context context) {
        if (initialized)
            return;
        Context app = context.getApplicationContext();
        ContextSdk sdk = new ContextSdk(app);
        SessionTracker tracker = SessionTracker.getInstance(app);
        tracker.configure(app, sdk.getAppKey(), sdk.getApiKey(), sdk.getBaseUrl(), AnalyticsPayload.getAppVersion(app),
                ContextSdk.getSdkVersion(), DeviceUtils.getAndroidVersion(), AnalyticsPayload.getAppPackage(app), ConfigFlags.debug);
        tracker.initStorage();
        initialized = true;
    }

    /** Begins a session: a new session id, fresh per-session counters, the duration timer and Session_Start. */
    public void startSession() {
        prepare(context);
        activeHelper = this;
        active = true;
        pushMode = true;
        inAppViewCount = 0;
        pushModePushCount = 0;
        otherPushCount = 0;
        eventList = new JSONArray();
        PreferenceStore.setPreference("sessionUniqueIDValue", UUID.randomUUID().toString(), context);
        PreferenceStore.putString("sessionEventsValue", "", context);
        SessionTracker tracker = SessionTracker.getInstance(context);
        tracker.startTimer();
        tracker.recordEvent("Session_Start", null, 1, 1.0);
        LocationHelper.requestLocation(context);
    }

    /**
     * Ends the live session, leaving out the second SessionTracker reported at its start (its Session_End counts from
     * the start again) and, for an expired one, the timeout spent in the background.
     */
    public void endSession(boolean expired) {
        active = false;
        pushMode = false;
        if (activeHelper == this)
            activeHelper = null;
        SessionTracker tracker = SessionTracker.getInstance(context);
        tracker.stopTimer();
        closeSession((expired ? ContextSdk.getSessionTimeout(context) * 60 : 0) + 1, context);
    }

    /**
     * Ends a session that no live helper holds: the process was restarted since it began, so this process's
     * SessionTracker never timed it (it counts from 0): no more time is reported, and the start's second is left out.
     * A session that already ended (the screen went off) has no id left and is not ended again.
     */
    public void expireSession(boolean expired, Context context) {
        if (PreferenceStore.getString("sessionUniqueIDValue", context).isEmpty())
            return;
        prepare(context);
        closeSession((int) (System.currentTimeMillis() / 1000) + 1, context);
    }

    private static void closeSession(int removeSeconds, Context context) {
        Map<String, Object> extras = new HashMap<>();
        extras.put("_remove_duration", String.valueOf(removeSeconds));
        SessionTracker.getInstance(context).recordEvent("Session_End", extras, 1, 1.0);
        PreferenceStore.setPreference("sessionUniqueIDValue", "", context);
    }

    /** The app went to the background: the session expires unless it comes back within the session timeout. */
    public void scheduleExpiry(boolean schedule) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent expiry = PendingIntent.getBroadcast(context, 0, new Intent(context, SessionReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (schedule)
            alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + ContextSdk.getSessionTimeout(context) * 60000L, expiry);
        else
            alarms.cancel(expiry);
    }

    /** The screen went off: the live session ends now. */
    public static void flush() {
        AnalyticsHelper helper = activeHelper;
        if (helper != null)
            helper.endSession(false);
    }

    public void logEvent(String name, Map<String, Object> segmentation) {
        remember(name);
        SessionTracker.getInstance(context).recordEvent(name, segmentation, 1, 1.0);
        Api.getInstance().fireEvent("votingmgr_start_voting", "votingmgr_voting_type", SdkUtils.StorageConstants.VotingCategory.EVENTS.toString());
    }

    public void recordEvent(String name, String label, int value) {
        remember(name);
        SessionTracker.getInstance(context).recordCustomSession(name, label, value);
    }

    public void recordEventData(String name, String label, Map<String, Object> segmentation) {
        remember(name);
        SessionTracker.getInstance(context).recordCampaignEvent(name, label, segmentation, 1, 1.0);
    }

    private static void remember(String name) {
        try {
            eventList.put(new JSONObject().put("key", name));
        } catch (Exception e) {
        }
    }

    public static String getRunningPackages(Context context) {
        StringBuilder packages = new StringBuilder();
        UsageStatsManager usage = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        List<UsageStats> stats = usage.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - 60 * 1000, now);
        if (stats != null) {
            for (UsageStats stat : stats) {
                if (stat.getLastTimeUsed() >= now - 60 * 1000)
                    packages.append(packages.length() > 0 ? "," : "").append(stat.getPackageName());
            }
        }
        return packages.toString();
    }

    public static String getRunningPackagesLollipop(Context context, String pkgName) {
        StringBuilder packages = new StringBuilder();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && !process.processName.equals(pkgName))
                packages.append(packages.length() > 0 ? "," : "").append(process.processName);
        }
        return packages.toString();
    }

    public static String getRunningPackagesLegacy(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        return tasks.isEmpty() ? "" : tasks.get(0).topActivity.getPackageName();
    }
}
