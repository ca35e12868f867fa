package velverix.activitysdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import velverix.analytics.capture.ScreenCapture;
import velverix.analytics.handler.AnalyticsHelper;
import velverix.analytics.handler.AnalyticsPayload;
import velverix.analytics.handler.SessionTracker;
import velverix.context.counthandler.DataSyncReceiver;
import velverix.context.prefs.DeviceUtils;
import velverix.context.prefs.MapSanitizer;
import velverix.context.prefs.PreferenceStore;
import velverix.context.rules.AppUsageRecord;
import velverix.context.rules.CampaignDatabase;
import velverix.ruleengine.pushmanager.GcmTopicManager;
import velverix.ruleengine.pushmanager.PushRegistrar;
import velverix.ruleengine.pushmanager.SdkGcmIDListenerService;
import velverix.util.common.SdkUtils;

public class ContextSdk {

    Context context = null;

    public ContextSdk(Context context) {
        this.context = context;

    }

    public String getDeviceId() {
        String deviceId = "";
        try {
            deviceId = (Api.getDeviceId(context));
        } catch (Exception e) {
            deviceId = "";
        }
        return deviceId;
    }

    public String getAndroidId() {
        String androidId = "";
        try {
            androidId = (Api.getAndroidId(context));
        } catch (Exception e) {
            androidId = "";
        }
        return androidId;
    }

    public String getBaseUrl() {
        return "https://api.sdk-backend.example/";
    }

    public String getAppKey() {
        String appKey = "";
        try {
            appKey = PreferenceStore.getString("metaAppKey", context);
            if (appKey != null && appKey.length() > 0) {
                return appKey;
            }
        } catch (Exception e) {
            appKey = "";
        }
        try {
            appKey = DeviceUtils.getAppInfo(context).metaData.getString("com.velverix.analytics.appkey");
        } catch (NullPointerException npe) {
        }
        return appKey;
    }

    public String getApiKey() {
        String appApiKey = "";
        try {
            appApiKey = PreferenceStore.getString("metaApiKey", context);
            if (appApiKey != null && appApiKey.length() > 0) {
                return appApiKey;
            }
        } catch (Exception e) {
            appApiKey = "";
        }
        try {
            appApiKey = DeviceUtils.getAppInfo(context).metaData.getString("com.velverix.analytics.apikey");
        } catch (Exception e) {
        }
        return appApiKey;
    }

    public String getAppId() {
        String appId = "";
        try {
            appId = PreferenceStore.getString("metaAppID", context);
            if (appId != null && appId.length() > 0) {
                return appId;
            }
        } catch (Exception e) {
            appId = "";
        }
        try {
            appId = DeviceUtils.getAppInfo(context).metaData.getString("com.velverix.analytics.appid");
        } catch (Exception e) {
        }
        return appId;
    }

    public static String getSdkVersion() {
        return "SDK_v2.4.4";
    }

    public ContextData getCurrentContext() {
        ContextData data = new ContextData();
        try {
            CampaignDatabase dB = CampaignDatabase.getInstance(context);
            List<AppUsageRecord> locationRecordList = dB.getRecords(CampaignDatabase.TableName.ELocationCachedTbl, 0, "");
            for (AppUsageRecord appUsageRecord : locationRecordList) {
                try {
                    JSONObject jsonObject = new JSONObject(appUsageRecord.getData());
                    data.setLocationTime(appUsageRecord.getTimestamp());
                    data.setLocationType(jsonObject.getString("type"));
                    data.setLocationConfidence(jsonObject.getString("conf"));
                    data.setLocationProvider(jsonObject.getString("provider"));
                } catch (Exception ignored) {
                }
            }

            List<AppUsageRecord> recordList = dB.getRecords(CampaignDatabase.TableName.EEventsFrequentTbl, 0, "");
            if (recordList != null && recordList.size() > 0) {
                try {
                    for (AppUsageRecord record : recordList) {
                        data.setEventData(record.getData(), record.getKey());
                        break;
                    }
                } catch (Exception ignored) {

                }
            }
            SharedPreferences sp = context.getSharedPreferences("AnalyticsCustomData", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            data.setVariablesData(sp.getAll());
            data.setDeviceMetricsData(AnalyticsPayload.buildShortPayload(context));
            List<AppUsageRecord> geoRecords = dB.getRecords(CampaignDatabase.TableName.EGeoFrequentTbl, 0, "");
            if (geoRecords != null && geoRecords.size() > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(geoRecords.get(0).getData());
                    data.setGeoMetricsData(jsonObject);
                } catch (Exception ignored) {

                }
            }
            try {
                TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
                data.setNetworkStatus(telephonyManager.isNetworkRoaming());
            } catch (Exception e) {
            }
            try {
                data.setNetworkType(DeviceUtils.getNetworkType2(context).getTypeName());
            } catch (Exception ex) {
            }
            List<AppUsageRecord> userProfileRecords = dB.getRecords(CampaignDatabase.TableName.EUserProfileTbl, 0, "");
            if (userProfileRecords != null && userProfileRecords.size() > 0) {
                JSONObject userProfile = new JSONObject(userProfileRecords.get(0).getData());
                data.setProfileData(userProfile);
            }
            String lastestCompetingApps = PreferenceStore.getString("competingAppLastRecv", context);
            data.setCompetingApps(lastestCompetingApps);

            List<AppUsageRecord> interestRecords = dB.getRecords(CampaignDatabase.TableName.EInterestFrequentTbl, 0, "");
            if (interestRecords != null) {
                for (AppUsageRecord appUsageRecord : interestRecords) {
                    data.setInterestData(new JSONArray(appUsageRecord.getData()));
                    break;
                }
            }
        } catch (Exception ignored) {
        }
        return data;
    }

    public static boolean isVelverixSensing(Context context) {
        boolean isRunning = false;
        try {
            isRunning = Api.isServiceRunning(Api.class.getName(), context);
        } catch (Exception ex) {

        }
        return isRunning;
    }

    public static String getInstaller(Context context) {
        String installer = "";
        try {
            installer = (String) getCustomVariable("_installer", context);
        } catch (Exception e) {
            installer = "";
        }
        return installer;
    }

    public static String getReferrer(Context context) {
        String referrer = "";
        try {
            referrer = (String) getCustomVariable("_ref", context);
        } catch (Exception e) {
            referrer = "";
        }
        return referrer;
    }

    public static String getInstallReferrer(Context context) {
        String iReferrer = "";
        try {
            iReferrer = (String) getCustomVariable("_installAtt", context);
        } catch (Exception e) {
            iReferrer = "";
        }
        return iReferrer;
    }

    public static String getAlias(Context context) {
        String alias = "";
        try {
            alias = (String) getCustomVariable("_alias", context);
            if (alias == null) {
                alias = "";
            }
        } catch (Exception e) {
            alias = "";
        }
        return alias;
    }

    public static String getChildId(Context context) {
        String childId = "";
        try {
            childId = (String) getCustomVariable("_childId", context);
            if (childId == null) {
                childId = "";
            }
        } catch (Exception e) {
            childId = "";
        }
        return childId;
    }

    public static boolean getIsTestDevice(Context context) {
        Object device = ContextSdk.getCustomVariable("_test_device", context);

        if (device == null) {
            return false;
        } else {
            return (Boolean) device;
        }

    }


    public static int getSessionTimeout(Context context) {
        int sessionTimeout = 30;
        try {
            int amin = PreferenceStore.getInt("lastSessionTimeout", context);
            if (amin >= 0) sessionTimeout = amin;
        } catch (Exception e) {
            sessionTimeout = 30;
        }
        return sessionTimeout;
    }

    public static void setSmallIcon(String smallIcon, Context context) {
        try {
            setCustomVariable("notificationSmallIcon", smallIcon, context);
        } catch (Exception e) {
        }
    }

    public static boolean setSessionTimeout(int aMin, Context context) {
        boolean saved = false;
        if (aMin < 0) aMin = 0;
        try {
            PreferenceStore.putValue("lastSessionTimeout", aMin, context);
            saved = true;
        } catch (Exception ignored) {

        }
        return saved;
    }

    public static void openPlayServiceUpdate(Context cont) {
        PushRegistrar.pushEnabled = false;
        if (cont != null) {
            try {
                Intent i = new Intent(android.content.Intent.ACTION_VIEW);
                i.setData(Uri.parse("market://details?id=com.google.android.gms"));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                cont.startActivity(i);
            } catch (Exception ignored) {

            }
        }
    }

    public static int getSdkIntVersion() {
        return 244;
    }

    @Deprecated
    private static void sendEvent(final String eventName, final Map<String, Object> map) {
        try {
            final Api engine = Api.getInstance();
            final AnalyticsHelper handler = engine.getAnalyticsHelper();
            Context appContext = ContextApplication.appContext;
            if (handler != null) {
                AnalyticsHelper.prepare(appContext);
                handler.logEvent(eventName, map);
            } else {
                String deviceId = Api.getDeviceId(appContext);
                if (deviceId != null && deviceId.length() > 0) {
                    AnalyticsHelper.prepare(appContext);
                    SessionTracker.getInstance(appContext).recordEvent(eventName, map, 1, 1.0);
                } else {
                    AsyncTask<Object, Void, Void> bg = new AsyncTask<Object, Void, Void>() {
                        @Override
                        protected Void doInBackground(Object... params) {
                            Context context = (Context) params[0];
                            String evntName = (String) params[1];
                            Map<String, Object> pairs = (Map<String, Object>) params[2];
                            AnalyticsHelper.prepare(context);
                            SessionTracker.getInstance(context).recordEvent(evntName, pairs, 1, 1.0);
                            return null;
                        }
                    };
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        bg.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, appContext, eventName, map);
                    } else {
                        bg.execute(appContext, eventName, map);
                    }
                }
            }
        } catch (Exception ex) {
             ex.printStackTrace();
        }
    }

    public static void tagEventObj(final String eventName, Map<String, Object> pairs, Context context) {
        try {
            final Map<String, Object> map = MapSanitizer.sanitize(pairs);
            AsyncTask<Object, Void, Void> bg = new AsyncTask<Object, Void, Void>() {
                @Override
                protected Void doInBackground(Object... params) {
                    try {
                        String eventName = (String) params[0];
                        Map<String, Object> pairs = (Map<String, Object>) params[1];
                        Context ctx = (Context) params[2];
                        try {
                            if (ContextApplication.appContext == null)
                                ContextApplication.appContext = ctx.getApplicationContext();
                            ContextSdk.tagEventObj(eventName, pairs);
                        } catch (Exception ex) {
                             ex.printStackTrace();
                        }
                    } catch (Exception e) {
                         e.printStackTrace();
                    }
                    return null;
                }
            };
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                bg.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, eventName, map, context);
            } else {
                bg.execute(eventName, map, context);
            }
        } catch (Exception ex) {
             ex.printStackTrace();
        }
    }

    @Deprecated
    public static void tagEventObj(final String eventName, Map<String, Object> pair) {
        try {
            final Map<String, Object> pairs = MapSanitizer.sanitize(pair);
            AsyncTask<Object, Void, Void> bg = new AsyncTask<Object, Void, Void>() {
                @Override
                protected Void doInBackground(Object... params) {
                    try {
                        String eventName = (String) params[0];
                        Map<String, Object> evntData = (Map<String, Object>) params[1];
                        ContextSdk.sendEvent(eventName, evntData);
                    } catch (Exception ex) {
                         ex.printStackTrace();
                    }
                    return null;
                }
            };
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                bg.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, eventName, pairs);
            } else {
                bg.execute(eventName, pairs);
            }
        } catch (Exception ex) {
             ex.printStackTrace();
        }
    }

    @Deprecated
    public static void tagEvent(String eventName, Map<String, String> pairs, Context context) {
        try {
            Map<String, String> sanitized = MapSanitizer.sanitize(pairs);
            HashMap<String, Object> objectPairs = new HashMap<String, Object>();
            if (sanitized != null) {
                Set<String> keys = sanitized.keySet();
                if (keys != null) {
                    for (String keyString : keys) {
                        objectPairs.put(keyString, sanitized.get(keyString));
                    }
                }
            }
            ContextSdk.tagEventObj(eventName, objectPairs, context);
        } catch (Exception ex1) {

        }
    }

    @Deprecated
    public static void tagEvent(String eventName, Map<String, String> pairs) {
        try {
            Map<String, String> sanitized = MapSanitizer.sanitize(pairs);
            HashMap<String, Object> objectPairs = new HashMap<String, Object>();
            if (sanitized != null) {
                Set<String> keys = sanitized.keySet();
                if (keys != null) {
                    for (String keyString : keys) {
                        objectPairs.put(keyString, sanitized.get(keyString));
                    }
                }
            }
            ContextSdk.tagEventObj(eventName, objectPairs);
        } catch (Exception e) {
             e.printStackTrace();
        }

    }

    private static void putCustomVariable(String key, Object dataToAdd, Context context) {
        boolean putRequest = false, updateRequest = false;
        SharedPreferences sharedPreference = context.getSharedPreferences(
                "AnalyticsCustomData", Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sharedPreference.edit();
        try {
            if (sharedPreference.contains(key)) {
                Map<String, ?> allEntries = sharedPreference.getAll();
                for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                    String mKey;
                    mKey = entry.getKey();
                    if (mKey.equals(key)) {
                        String objClassName = dataToAdd.getClass().getName();
                        String presentClassName = entry.getValue().getClass().getName();

                        // An existing value is overwritten; one of another type is removed first
                        if (!objClassName.equals(presentClassName)) {
                            spe.remove(key);
                        }
                        updateRequest = true;
                        break;
                    }
                }
            } else {
                putRequest = true;
            }
        } catch (Exception e) {
        }
        if (putRequest || updateRequest) {
            try {
                Class<?> valueClass = dataToAdd.getClass();
                if (valueClass.getName().equals(String.class.getName())) {
                    spe.putString(key, (String) dataToAdd);
                } else if (valueClass.getName().equals(Integer.class.getName())) {
                    spe.putInt(key, (Integer) dataToAdd);
                } else if (valueClass.getName().equals(Float.class.getName())) {
                    spe.putFloat(key, (Float) dataToAdd);
                } else if (valueClass.getName().equals(Long.class.getName())) {
                    spe.putLong(key, (Long) dataToAdd);
                } else if (valueClass.getName().equals(Boolean.class.getName())) {
                    spe.putBoolean(key, (Boolean) dataToAdd);
                }

                spe.commit();
                DataSyncReceiver.doCombinePutRequest(context);
            } catch (Exception e) {
            }
        }
        try {
            String votingType = SdkUtils.StorageConstants.VotingCategory.VARIABLES.toString();
            Api.getInstance().fireEvent("votingmgr_already_voted", "votingmgr_voting_type", votingType);
        } catch (NullPointerException ex1) {
        } catch (Exception ex) {
        }
    }

    public static void setInstaller(String installer, Context context) {
        try {
            setCustomVariable("_installer", installer, context);
        } catch (Exception e) {
        }
    }

    public static void setReferrer(String referrer, Context context) {
        try {
            setCustomVariable("_ref", referrer, context);
        } catch (Exception e) {
        }
    }

    public static void setInstallReferrer(String installReferrer, Context context) {
        try {
            setCustomVariable("_installAtt", installReferrer, context);
        } catch (Exception e) {
        }
    }

    /**
     * Marks the view as sensitive so it is left out of screen captures.
     */
    public static void markViewAsSensitive(View v) {
        if (v != null) {
            try {
                new ScreenCapture().addBlockedView(v);
            } catch (Exception ex1) {

            }
        }
    }

    /**
     * Removes the sensitive mark so the view is captured again.
     */
    public static void unmarkViewAsSensitive(View v) {
        if (v != null) {
            try {
                new ScreenCapture().removeBlockedView(v);
            } catch (Exception ex1) {

            }
        }
    }

    public static void setUser(User user, Context context) {
        try {
            JSONObject userJobj = new JSONObject();
            userJobj.put("n", user.getName());
            userJobj.put("e", user.getEmail());
            userJobj.put("p", user.getPhone());
            userJobj.put("g", user.getGender());
            userJobj.put("d", user.getDob());
            userJobj.put("em", user.isEmployed());
            userJobj.put("emt", user.getEmploymentType());
            userJobj.put("edt", user.getEducationType());
            userJobj.put("m", user.isMarried());
            userJobj.put("a", user.getAge());
            PreferenceStore.putValue("cacheUserInfoDataSet", userJobj.toString(), context);
            DataSyncReceiver.doCombinePutRequest(context);
        } catch (Exception e) {

        }
    }

    public static User getUser(Context context) {
        User user = new User();
        try {

            String userData = PreferenceStore.getString("cacheUserInfoDataSet", context);
            if (userData != null && userData.length() > 0) {
                JSONObject userJobj = new JSONObject(userData);
                user.setName(userJobj.optString("n", ""));
                user.setEmail(userJobj.optString("e", ""));
                user.setPhone(userJobj.optString("p", ""));
                user.setGender(userJobj.optString("g", ""));
                user.setDob(userJobj.optLong("d", 0L));
                user.setEmployed(userJobj.optBoolean("em", false));
                user.setEmploymentType(userJobj.optString("emt", ""));
                user.setEducationType(userJobj.optString("edt", ""));
                user.setMarried(userJobj.optBoolean("m", false));
                user.setAge(userJobj.optInt("a", 0));
            }
        } catch (Exception e) {

        }
        return user;
    }


    public static void setAsTestDevice(boolean inTest, Context context) {
        if (inTest) {
            ContextSdk.setCustomVariable("_test_device", Boolean.valueOf(inTest), context);
        }
    }

    public static void setDeviceId(final Context context, String uuid) {
        try {
            if (uuid != null && uuid.length() > 0) {
                String storedId = PreferenceStore.getString("sdkDeviceId", context);
                boolean refresh = true;
                if (storedId != null && storedId.length() > 0) {
                    if (uuid.equalsIgnoreCase(storedId)) {
                        refresh = false;
                    }
                }
                if (refresh) {
                    Api.deviceIdVal = uuid;
                    PreferenceStore.putValue("sdkDeviceId", uuid, context);
                    PreferenceStore.putValue("sdkCustomDeviceId", true, context);
                    Api.setDefaultInstallRef(context);

                    DeviceIdTask exec;
                    if (storedId != null && storedId.length() > 0) {
                        exec = new DeviceIdTask(false, context, storedId);
                    } else {
                        exec = new DeviceIdTask(false, context);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        exec.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    } else {
                        exec.execute(new Void[0]);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    public static void setChildId(String childId, Context context) {
        try {
            setCustomVariable("_childId", childId, context);
        } catch (Exception e) {

        }
    }

    public static void setAlias(String alias, Context context) {
        try {
            setCustomVariable("_alias", alias, context);
        } catch (Exception e) {

        }
    }

    public static void removeToken(Context context) {
        try {
            GcmTopicManager.deleteGcmToken(context);
        } catch (Exception ex) {
             ex.printStackTrace();
        }

    }

    public static void tokenRefresh(Context context) {
        try {
            SdkGcmIDListenerService listenerService = new SdkGcmIDListenerService();
            listenerService.onTokenRefresh(context);
        } catch (Exception ex1) {

        }
    }

    public static void setCustomVariable(String key, String value, Context context) {
        try {
            ContextSdk.putCustomVariable(key, value, context);
        } catch (Exception ex1) {

        }
    }

    public static void setCustomVariable(String key, Integer value, Context context) {
        try {
            ContextSdk.putCustomVariable(key, value, context);
        } catch (Exception ex1) {

        }
    }

    public static void setCustomVariable(String key, Float value, Context context) {
        try {
            ContextSdk.putCustomVariable(key, value, context);
        } catch (Exception ex1) {

        }
    }

    public static void setCustomVariable(String key, Boolean value, Context context) {
        try {
            ContextSdk.putCustomVariable(key, value, context);
        } catch (Exception ex1) {

        }
    }

    public static void setCustomVariable(String key, Long value, Context context) {
        try {
            ContextSdk.putCustomVariable(key, value, context);
        } catch (Exception ex1) {

        }
    }

    public static void removeCustomVariable(String key, Context context) {
        try {
            SharedPreferences sharedPreference = context.getSharedPreferences(
                    "AnalyticsCustomData", Context.MODE_PRIVATE);
            if (sharedPreference.contains(key)) {
                SharedPreferences.Editor editor = sharedPreference.edit();
                editor.remove(key);
                editor.apply();
                DataSyncReceiver.doCombinePutRequest(context);
            }
        } catch (Exception ex1) {

        }
        try {
            String votingType = SdkUtils.StorageConstants.VotingCategory.VARIABLES.toString();
            Api.getInstance().fireEvent("votingmgr_already_voted", "votingmgr_voting_type", votingType);
        } catch (Exception ex) {

        }
    }

    public static Object getCustomVariable(String key, Context context) {
        try {
            SharedPreferences sharedPreference = context.getSharedPreferences(
                    "AnalyticsCustomData", Context.MODE_PRIVATE);
            String mKey;
            Object value;
            if (sharedPreference.contains(key)) {
                Map<String, ?> allEntries = sharedPreference.getAll();
                for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                    mKey = entry.getKey();
                    if (mKey.equals(key)) {
                        value = entry.getValue();
                        String objClassName = value.getClass().getName();

                        if (objClassName.equals(String.class.getName())) {
                            return (String) entry.getValue();
                        } else if (objClassName.equals(Integer.class.getName())) {
                            return (Integer) entry.getValue();
                        } else if (objClassName.equals(Float.class.getName())) {
                            return (Float) entry.getValue();
                        } else if (objClassName.equals(Long.class.getName())) {
                            return (Long) entry.getValue();
                        } else if (objClassName.equals(Double.class.getName())) {
                            return (Double) entry.getValue();
                        } else if (objClassName.equals(Boolean.class.getName())) {
                            return (Boolean) entry.getValue();
                        }
                        break;
                    }
                }
            }
        } catch (Exception ex1) {

        }
        return null;
    }

    public static void trackTouches(JSONObject jsonObject, Context context, View view, Activity activity) {
        try {
            ViewEventData eventData = new ViewEventData();
            eventData.eventType = jsonObject.optString("type");
            eventData.viewId = jsonObject.optString("id");
            eventData.viewName = jsonObject.optString("name");
            eventData.width = jsonObject.optInt("w");
            eventData.height = jsonObject.optInt("h");
            eventData.relativeX = jsonObject.optInt("px");
            eventData.relativeY = jsonObject.optInt("py");
            eventData.parentWidth = jsonObject.optInt("pw");
            eventData.parentHeight = jsonObject.optInt("ph");
            int x = (int) jsonObject.optDouble("x");
            int y = (int) jsonObject.optDouble("y");
            eventData.ancestors = jsonObject.optJSONArray("arr");
            if (ScreenCapture.recordingEnabled) {
                ScreenCapture screen = new ScreenCapture();
                screen.recordEvent(view, ScreenCapture.EventType.Touch_Event, eventData, new Point(x, y), null, activity, activity.getApplicationContext());
            }
        } catch (Exception e) {
             e.printStackTrace();
        }
    }

    public static void trackSwipes(JSONObject jsonObject, Context context, View view, Activity activity) {
        try {
            ViewEventData eventData = new ViewEventData();
            eventData.eventType = jsonObject.optString("type");
            ScreenCapture.EventType eventType = ScreenCapture.EventType.NO_Event;
            switch (eventData.eventType) {
                case "left":
                    eventType = ScreenCapture.EventType.Scroll_Left_Event;
                    break;
                case "right":
                    eventType = ScreenCapture.EventType.Scroll_Right_Event;
                    break;
                case "up":
                    eventType = ScreenCapture.EventType.Scroll_Up_Event;
                    break;
                case "down":
                    eventType = ScreenCapture.EventType.Scroll_Down_Event;
                    break;
            }
            eventData.width = jsonObject.optInt("w");
            eventData.height = jsonObject.optInt("h");
            int startX = (int) jsonObject.optDouble("x1");
            int startY = (int) jsonObject.optDouble("y1");
            int endX = (int) jsonObject.optDouble("x2");
            int endY = (int) jsonObject.optDouble("y2");
            eventData.ancestors = jsonObject.optJSONArray("arr");
            if (ScreenCapture.recordingEnabled) {
                ScreenCapture screen = new ScreenCapture();
                screen.recordEvent(view, eventType, eventData, new Point(startX, startY), new Point(endX, endY), activity, activity.getApplicationContext());
            }
        } catch (Exception e) {
             e.printStackTrace();
        }
    }

    public static void trackScreens(JSONObject jsonObject, Context context, View view, Activity activity) {
        try {
            ViewEventData eventData = new ViewEventData();
            eventData.eventType = jsonObject.optString("loc");
            eventData.width = jsonObject.optInt("w");
            eventData.height = jsonObject.optInt("h");
            eventData.ancestors = jsonObject.optJSONArray("arr");
            ScreenCapture.EventType eventType = ScreenCapture.EventType.Screen_Create_Event;
            if (ScreenCapture.recordingEnabled) {
                ScreenCapture screen = new ScreenCapture();
                screen.recordEvent(view, eventType, null, null, null, activity, activity.getApplicationContext());
            }
        } catch (Exception e) {
             e.printStackTrace();
        }
    }

    public static void saveManagedException(Throwable exception, Thread thread) {
        try {
            ContextApplication.saveManagedException(exception, thread);
        } catch (Exception ignored) {

        }
    }

    public static void saveNativeException(Throwable exception, String stackTrace, Thread thread) {
        try {
            ContextApplication.saveNativeException(exception, stackTrace, thread);
        } catch (Exception ignored) {

        }
    }

    public static void saveUnityException(Context context, String stackTrace, String exceptionType) {
        try {
            ContextApplication.saveUnityException(context, stackTrace, exceptionType);
        } catch (Exception ignored) {

        }
    }

    public static String getForegroundAppPkgs(Context ctx, String pkgName) {
        String fgPkgs = "";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                fgPkgs = AnalyticsHelper.getRunningPackages(ctx);
            else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH)
                fgPkgs = AnalyticsHelper.getRunningPackagesLollipop(ctx, pkgName);
            else
                fgPkgs = AnalyticsHelper.getRunningPackagesLegacy(ctx);
        } catch (Exception ex) {

        }
        return fgPkgs;
    }

    public static String getGCMSenderId(Context ctx) {
        String defGcmSenderId = "YOUR_GCM_SENDER_ID";
        String gcmSenderId = null;
        try {
            gcmSenderId = PreferenceStore.getString("gcmsenderid", ctx);
            if (gcmSenderId == null || gcmSenderId.length() <= 0) {
                gcmSenderId = defGcmSenderId;
            }
        } catch (Exception ex) {

        }
        return gcmSenderId;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static String gatherDeepLinkPath(Uri uri) {
        String path = "";
        try {
            if (uri != null) {
                String uriString = uri.toString();
                if (!(uriString == null || uriString.length() <= 0 || uri.getPath() == null)) {
                    path = uri.getPath();
                }
            }
        } catch (Exception ex) {

        }
        return path;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static HashMap<String, Object> gatherDeepLinkData(Intent intent) {
        HashMap<String, Object> map = null;
        if (intent != null) {
            try {
                Uri uri = intent.getData();
                map = gatherDeepLinkData(uri);
            } catch (Exception ex) {
                map = null;
            }
        }
        return map;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static HashMap<String, Object> gatherDeepLinkData(Uri uri) {
        HashMap<String, Object> map = null;
        if (uri != null) {
            try {

                String uriString = uri.toString();
                if (uriString == null || uriString.length() <= 0 || uri.getPath() == null) {
                    return map;
                }
                Set<String> queryKeys = uri.getQueryParameterNames();
                if (queryKeys != null && queryKeys.size() > 0) {
                    map = new HashMap<>();
                    try {
                        for (String key : queryKeys) {
                            String val = uri.getQueryParameter(key);
                            map.put(key, val);
                        }
                    } catch (Exception ex) {
                    }
                }
            } catch (Exception ex1) {
                map = null;
            }
        }
        return map;
    }

    public static class ViewEventData {
        public String viewId;
        public String viewName;
        public String eventType;
        public double width;
        public double height;
        public double relativeX;
        public double relativeY;
        public double parentWidth;
        public double parentHeight;
        public JSONArray ancestors;
    }
}
