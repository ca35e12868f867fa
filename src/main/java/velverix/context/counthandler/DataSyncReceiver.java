package velverix.context.counthandler;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import velverix.activitysdk.Api;
import velverix.activitysdk.ContextSdk;
import velverix.analytics.handler.AnalyticsPayload;
import velverix.context.interest.InterestSyncer;
import velverix.context.prefs.DeviceUtils;
import velverix.context.prefs.PreferenceStore;
import velverix.context.rules.AppUsageRecord;
import velverix.context.rules.CampaignDatabase;
import velverix.ruleengine.campaign.RuleTriggerTask;
import velverix.ruleengine.pushmanager.PushMessagePrefixes;
import velverix.util.common.SdkUtils;
import velverix.util.net.HttpClient2;

public class DataSyncReceiver extends BroadcastReceiver {

    private static boolean getRequestRunning = false;
    private static boolean putRequestRunning = false;
    private static int pendingPutRequests = 0;

    private static int getNotRegisteredRetries = 0;
    private static int putNotRegisteredRetries = 0;

    private void addToWhitelists(Context context) {
        try {
            ContentValues contentValues = new ContentValues();
            ContentResolver contentResolver = context.getContentResolver();
            String pkgName = context.getPackageName();
            contentValues.put("pkgname", pkgName);
            Uri parse = Uri.parse("content://com.iqoo.secure.provider.secureprovider/forbidbgstartappslist");
            contentResolver.insert(parse, contentValues);
        } catch (Exception e) {
            // Do nothing
        }
        try {
            ContentValues contentValues = new ContentValues();
            ContentResolver contentResolver = context.getContentResolver();
            String pkgName = context.getPackageName();
            contentValues.put("package_name", pkgName);
            Uri parse = Uri.parse("content://com.huawei.android.batteryspriteprovider/forbiddenapps");
            contentResolver.insert(parse, contentValues);
        } catch (Exception e) {
            // Do nothing
        }
        try {
            ContentValues contentValues = new ContentValues();
            ContentResolver contentResolver = context.getContentResolver();
            String pkgName = context.getPackageName();
            contentValues.put("package_name", pkgName);
            Uri parse = Uri.parse("content://com.huawei.android.batteryspriteprovider/startupallowapps");
            contentResolver.insert(parse, contentValues);
        } catch (Exception e) {
            // Do nothing
        }
        try {
            ContentValues contentValues = new ContentValues();
            ContentResolver contentResolver = context.getContentResolver();
            String pkgName = context.getPackageName();
            contentValues.put("pkgName", pkgName);
            contentValues.put("isAllowStartByWakePath", true);
            Uri parse = Uri.parse("content://com.lbe.security.miui.permmgr/update/wakepath/whitelist");
            contentResolver.insert(parse, contentValues);
        } catch (Exception e) {
            // Do nothing
        }
        try {
            ContentValues contentValues = new ContentValues();
            ContentResolver contentResolver = context.getContentResolver();
            String pkgName = context.getPackageName();
            contentValues.put("pkgName", pkgName);
            contentValues.put("isAllowStartByWakePath", true);
            Uri parse = Uri.parse("content://0@com.lbe.security.miui.permmgr/update/wakepath/whitelist");
            contentResolver.insert(parse, contentValues);
        } catch (Exception e) {
            // Do nothing
        }
    }

    private void sendCachedRequests(final Context context) {

        try {
            AsyncTask<Object, Void, Void> task = new AsyncTask<Object, Void, Void>() {
                @Override
                protected Void doInBackground(Object... params) {
                    try {
                        System.gc();
                        boolean registered = false;
                        Context context = (Context) params[0];
                        if (context == null || !DeviceUtils.hasConnectedNetwork(context)) {
                            return null;
                        }
                        CampaignDatabase db = CampaignDatabase.getInstance(context);
                        List<AppUsageRecord> records = db.getRecords(CampaignDatabase.TableName.ECachedApiCallsTbl, 0L, "");
                        if (records == null || records.size() <= 0) {
                            return null;
                        }
                        Iterator<AppUsageRecord> iterator = records.iterator();
                        while (iterator.hasNext()) {
                            AppUsageRecord record = iterator.next();
                            if (record != null) {
                                HttpClient2 client;
                                String response = "";
                                long requestMethod = record.getUrlType();
                                long requestEndpoint = record.getApiType();
                                client = new HttpClient2(context);
                                String urlString = "";
                                if (requestMethod == SdkUtils.RequestConstants.UrlType.GET_UrlType.getValue()) {
                                    if (requestEndpoint == SdkUtils.ApiConstants.ApiType.FRST_INITIALIZE_API.getValue()) {
                                        urlString = "https://api.nimbus.example/i/V1/initialize?";
                                        if (registered) {
                                            db.deleteRecord(record);
                                            continue;
                                        } else if (PreferenceStore.getBoolean("deviceFirstRegister", context)) {
                                            db.deleteRecord(record);
                                            registered = true;
                                            continue;
                                        }
                                    } else if (requestEndpoint == SdkUtils.ApiConstants.ApiType.CMP_REPORTAPI.getValue()) {
                                        urlString = "https://api.nimbus.example/i/V1/campaigns/bulkResponse?";
                                    }

                                    String queryString = record.getQueryString();
                                    if (queryString != null && queryString.length() > 0) {
                                        try {
                                            ContextSdk contextSdk = new ContextSdk(context);
                                            if (queryString.contains("app_key=null")) {
                                                queryString = queryString.replace("app_key=null", "app_key=" + contextSdk.getAppKey());
                                            }
                                            if (queryString.contains("app_id=null")) {
                                                queryString = queryString.replace("app_id=null", "app_id=" + contextSdk.getAppId());
                                            }
                                            if (queryString.contains("api_key=null")) {
                                                queryString = queryString.replace("api_key=null", "api_key=" + contextSdk.getApiKey());
                                            }
                                            if (queryString.contains("appuserid=&")) {
                                                queryString = queryString.replace("appuserid=&", "appuserid=" + Api.getUserId(context) + "&");
                                            }
                                            if (queryString.contains("device_id=&")) {
                                                queryString = queryString.replace("device_id=&", "device_id=" + contextSdk.getDeviceId() + "&");
                                            }
                                            if (queryString.contains("android_id=&")) {
                                                queryString = queryString.replace("android_id=&", "android_id=" + contextSdk.getAndroidId() + "&");
                                            }
                                        } catch (Exception e) {
                                            // Do nothing
                                        }
                                        DeviceUtils.sendZipData("Nimbus Sending CachedRequest : serverUrl");
                                        response = client.request(urlString, queryString, null);
                                    } else {
                                        db.deleteRecord(record);
                                    }
                                }

                                int responseCode = client.getResponseCode();
                                if (responseCode != 200) {
                                    return null;
                                }
                                try {
                                    JSONObject respObjson = new JSONObject(response);
                                    String result = respObjson.getString("result");
                                    if (result == null || !result.equalsIgnoreCase("success")) {
                                        return null;
                                    }
                                    if (requestEndpoint == SdkUtils.ApiConstants.ApiType.FRST_INITIALIZE_API.getValue()) {
                                        try {
                                            PreferenceStore.putBoolean("deviceFirstRegister", true, context);
                                        } catch (Exception e) {
                                            // Flag not stored: keep the cached record
                                            registered = true;
                                            System.gc();
                                            continue;
                                        }
                                        try {
                                            String serverUserId = respObjson.optString("user_id", "");
                                            if (serverUserId != null && serverUserId.length() > 0) {
                                                PreferenceStore.putString("deviceServerUserId", serverUserId, context);
                                            }
                                        } catch (Exception e) {
                                            // Do nothing
                                        }
                                        registered = true;
                                    }
                                    db.deleteRecord(record);
                                } catch (Exception e) {
                                    // Do nothing
                                }
                            }
                            System.gc();
                        }
                        return null;
                    } catch (OutOfMemoryError oome) {
                        // Do nothing
                    } catch (Exception e) {
                        // Do nothing
                    }
                    System.gc();
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    onCachedRequestsFinished(result);

                }

                protected void onCachedRequestsFinished(Void result) {
                    Runtime.getRuntime().gc();
                }
            };
            int version = Build.VERSION.SDK_INT;
            if (version >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);
            } else {
                task.execute(context);
            }
        } catch (Exception e) {
            // Do nothing
        }


    }

    public static void doCombineGetRequest(Context context) {
        getRequestRunning = false;
        doCombineGetRequest(context, "", "", "");
    }
    public static void doCombineGetRequest(final Context context, final String cid,final String action, final String actionMeta) {
        try {
            String deviceId = Api.getDeviceId(context);
            if (deviceId == null || deviceId.length() <= 0) {
                TimerTask retryTask = new TimerTask() {
                    public void run() {
                        doCombineGetRequest(context);
                    }
                };

                new Timer().schedule(retryTask, 1000);
                getRequestRunning = false;
                DeviceUtils.sendZipData("DoComineGetRequest - null did reschedule");
                return;
            } else if (!Api.isDeviceRegistered(context)) {
                getNotRegisteredRetries++;
                if (getNotRegisteredRetries > 3) {
                    DeviceUtils.sendZipData("DoCombinePutRequest - not-registered did retried");
                    getNotRegisteredRetries = 0;
                    return;
                }
                TimerTask retryTask = new TimerTask() {
                    public void run() {
                        doCombineGetRequest(context);
                    }
                };
                new Timer().schedule(retryTask, 1000);
                getRequestRunning = false;
                DeviceUtils.sendZipData("DoComineGetRequest - not-registered did reschedule");
                return;
            } else if (!getRequestRunning) {
                getRequestRunning = true;
                AsyncTask<Object, Void, Void> asyncTask = new AsyncTask<Object, Void, Void>() {
                    @Override
                    protected Void doInBackground(Object... params) {
                        try {
                            DeviceUtils.sendZipData("DoComineGetRequest - running start");
                            Context context = (Context) params[0];
                            ContextSdk contextSdk = new ContextSdk(context);
                            String urlStr = "https://api.nimbus.example/" + "o/appusers/getAppAndUserData?";
                            StringBuilder queryBuilder = new StringBuilder();
                            queryBuilder.append("app_id=");
                            queryBuilder.append(contextSdk.getAppId());
                            queryBuilder.append("&api_key=");
                            queryBuilder.append(contextSdk.getApiKey());
                            queryBuilder.append("&app_key=");
                            queryBuilder.append(contextSdk.getAppKey());
                            queryBuilder.append("&sdk_version=");
                            queryBuilder.append("SDK_v2.4.4");
                            queryBuilder.append("&sdk_i_version=");
                            queryBuilder.append(244);
                            queryBuilder.append("&device_id=");
                            queryBuilder.append(Api.getDeviceId(context));
                            queryBuilder.append("&appuserid=");
                            queryBuilder.append(Api.getUserId(context));
                            queryBuilder.append("&android_id=");
                            queryBuilder.append(Api.getAndroidId(context));
                            queryBuilder.append("&childAppId=");
                            queryBuilder.append(ContextSdk.getChildId(context));
                            queryBuilder.append("&app_version=");
                            queryBuilder.append(AnalyticsPayload.getAppVersion(context));
                            queryBuilder.append("&app_package=");
                            queryBuilder.append(AnalyticsPayload.getAppPackage(context));
                            queryBuilder.append("&platform=Android");
                            queryBuilder.append("&arch=");
                            queryBuilder.append(DeviceUtils.getCpuAbi());
                            queryBuilder.append("&pv=");
                            queryBuilder.append(DeviceUtils.getAndroidVersion());
                            queryBuilder.append("&message_id=");
                            queryBuilder.append(DeviceUtils.generateUniqueId());
                            String queryString = queryBuilder.toString();
                            try {
                                if (new ServerDataHandler(context).isDownloadDue()) {
                                    queryString += "&userProfile=true";
                                }
                            } catch (Exception e) {
                                // Do nothing
                            }
                            try {
                                queryString += "&competingApps=true";
                            } catch (Exception e) {
                                // Do nothing
                            }
                            try {
                                queryString += "&activeCampaigns=true";
                                long deviceLastCampaignPullTime = PreferenceStore.getLong("lastCampaignPullTime", context);
                                if (deviceLastCampaignPullTime != -1) {
                                    queryString += "&lastPullTime=" + deviceLastCampaignPullTime;
                                }
                                queryString += "&currentTime=" + System.currentTimeMillis();
                                if(cid!=null && cid.length()>0){
                                    JSONArray jAppIdCollection = new JSONArray();
                                    JSONObject appIdJson = new JSONObject();
                                    appIdJson.put("action",action);
                                    appIdJson.put("cid",cid);
                                    jAppIdCollection.put(appIdJson);
                                    queryString += "&command="+DeviceUtils.urlEncode(jAppIdCollection.toString());
                                }
                            } catch (Exception e) {
                                // Do nothing
                            }
                            try {
                                queryString += "&activeTransactional=true";
                                long lastTransactionalPullTime = PreferenceStore.getLong("lastTransactionalPullTime", context);
                                if (lastTransactionalPullTime != -1) {
                                    queryString += "&lastTPullTime=";
                                } else {
                                    queryString += "&lastTPullTime=";
                                    lastTransactionalPullTime = System.currentTimeMillis();

                                }
                                queryString += lastTransactionalPullTime;
                            } catch (Exception e) {
                                // Do nothing
                            }
                            if (DeviceUtils.hasConnectedNetwork(context)) {
                                HttpClient2 client = new HttpClient2(context);
                                String responseString = client.request(urlStr, queryString, null);
                                int responseCode = client.getResponseCode();

                                if (responseCode == 200 && responseString != null && responseString.length() > 0) {
                                    JSONObject jsonObject = new JSONObject(responseString);
                                    if (jsonObject.length() > 0) {
                                        try {

                                            PreferenceStore.putString("competingAppLastRecv", jsonObject.optJSONArray("competingApps").toString(), context);
                                        } catch (Exception e) {
                                            // Do nothing
                                        }
                                        try {

                                            JSONArray userDatambrs = jsonObject.optJSONArray("userProfile");
                                            if (userDatambrs != null && userDatambrs.length() > 0) {
                                                ServerDataHandler serverDataHandler = new ServerDataHandler(context);
                                                serverDataHandler.processServerData(userDatambrs.toString());
                                                serverDataHandler.applyReferrerAttribution();
                                            }
                                        } catch (Exception e) {
                                            // Do nothing
                                        }
                                        try {

                                            JSONArray activeCampaigns = jsonObject.optJSONArray("activeCampaigns");
                                            if (activeCampaigns != null && activeCampaigns.length() > 0) {
                                                RuleTriggerTask ruleTaskObj = new RuleTriggerTask(null, context);
                                                if(action.contains("atrisk")) {
                                                    ruleTaskObj.storeAtRiskCampaigns(activeCampaigns.toString());
                                                }else  if (action.contains("funnel")) {
                                                    ruleTaskObj.storeFunnelCampaigns(activeCampaigns.toString());
                                                }else {
                                                    ruleTaskObj.processCampaigns(activeCampaigns.toString());
                                                }}
                                        } catch (Exception e) {
                                            // Do nothing
                                        }

                                        //Transactional Campaigns
                                        long latestTransactionalPullTime = -1;
                                        JSONArray transactionalcampsArray = jsonObject.optJSONArray("activeTransCampaigns");
                                        if (transactionalcampsArray != null && transactionalcampsArray.length() > 0) {
                                            for (int i = 0; i < transactionalcampsArray.length(); i++) {
                                                JSONObject transcampObj = transactionalcampsArray.getJSONObject(i);
                                                long startTime = transcampObj.optLong("st");
                                                if (startTime > latestTransactionalPullTime) {
                                                    latestTransactionalPullTime = startTime;
                                                }
                                                PushMessagePrefixes pMsg = new PushMessagePrefixes();
                                                pMsg.handleMessage(transcampObj.toString(), context);
                                            }

                                            if (latestTransactionalPullTime > -1) {
                                                PreferenceStore.putLong("lastTransactionalPullTime", latestTransactionalPullTime, context);
                                            }
                                        }

                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Do nothing
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        onGetRequestFinished(result);
                    }

                    protected void onGetRequestFinished(Void result) {
                        getRequestRunning = false;
                        DeviceUtils.sendZipData("DoComineGetRequest - running end");
                        Runtime.getRuntime().gc();
                    }
                };
                int version = Build.VERSION.SDK_INT;
                if (version >= Build.VERSION_CODES.HONEYCOMB) {
                    asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);
                } else {
                    asyncTask.execute(context);
                }
            } else {
                DeviceUtils.sendZipData("DoComineGetRequest - allready running");
            }
        } catch (Exception e) {
            getRequestRunning = false;
            // Do nothing
        }
    }

    public static void doCombinePutRequest(final Context context) {

        try {
            String deviceId = Api.getDeviceId(context);
            if (deviceId == null || deviceId.length() <= 0) {
                TimerTask retryTask = new TimerTask() {
                    public void run() {
                        doCombinePutRequest(context);
                    }
                };

                new Timer().schedule(retryTask, 1000);
                putRequestRunning = false;
                DeviceUtils.sendZipData("DoCombinePutRequest - null deviceId - reschedule");
                return;
            } else if (!Api.isDeviceRegistered(context)) {
                putNotRegisteredRetries++;
                if (putNotRegisteredRetries > 3) {
                    DeviceUtils.sendZipData("DoCombinePutRequest - not-registered did retried");
                    putNotRegisteredRetries = 0;
                    return;
                }
                TimerTask retryTask = new TimerTask() {
                    public void run() {
                        doCombinePutRequest(context);
                    }
                };

                new Timer().schedule(retryTask, 1000);
                putRequestRunning = false;
                DeviceUtils.sendZipData("DoCombinePutRequest - not-registered did reschedule");
                return;
            } else if (!putRequestRunning) {
                putRequestRunning = true;
                AsyncTask<Object, Void, Void> asyncTask = new AsyncTask<Object, Void, Void>() {
                    @Override
                    protected Void doInBackground(Object... params) {
                        boolean isRequired = false;
                        JSONObject appJsonObjDiff = null;
                        JSONObject deviceJsonObjDiff = null;
                        JSONObject appJsonObj = null;
                        JSONObject deviceJsonObj = null;
                        try {
                            DeviceUtils.sendZipData("DoCominePutRequest - running start");
                            Context context = (Context) params[0];
                            ContextSdk contextSdk = new ContextSdk(context);
                            String urlStr = "https://api.nimbus.example/" + "i/V1/putAppAndUserData?";
                            StringBuilder queryBuilder = new StringBuilder();
                            queryBuilder.append("app_id=");
                            queryBuilder.append(contextSdk.getAppId());
                            queryBuilder.append("&api_key=");
                            queryBuilder.append(contextSdk.getApiKey());
                            queryBuilder.append("&app_key=");
                            queryBuilder.append(contextSdk.getAppKey());
                            queryBuilder.append("&sdk_version=");
                            queryBuilder.append("SDK_v2.4.4");
                            queryBuilder.append("&sdk_i_version=");
                            queryBuilder.append(244);
                            queryBuilder.append("&device_id=");
                            queryBuilder.append(Api.getDeviceId(context));
                            queryBuilder.append("&appuserid=");
                            queryBuilder.append(Api.getUserId(context));
                            queryBuilder.append("&android_id=");
                            queryBuilder.append(Api.getAndroidId(context));
                            queryBuilder.append("&childAppId=");
                            queryBuilder.append(ContextSdk.getChildId(context));
                            queryBuilder.append("&app_version=");
                            queryBuilder.append(AnalyticsPayload.getAppVersion(context));
                            queryBuilder.append("&app_package=");
                            queryBuilder.append(AnalyticsPayload.getAppPackage(context));
                            queryBuilder.append("&platform=Android");
                            queryBuilder.append("&arch=");
                            queryBuilder.append(DeviceUtils.getCpuAbi());
                            queryBuilder.append("&pv=");
                            queryBuilder.append(DeviceUtils.getAndroidVersion());
                            queryBuilder.append("&message_id=");
                            queryBuilder.append(DeviceUtils.generateUniqueId());
                            String queryString = queryBuilder.toString();
                            try {
                                appJsonObj = buildAppMetaData(context);
                                appJsonObjDiff = mergeAppMetaData(context, appJsonObj);
                                if (appJsonObjDiff != null && appJsonObjDiff.length() > 0) {
                                    isRequired = true;
                                    try {
                                        queryString += "&appData=" + DeviceUtils.urlEncode(appJsonObjDiff.toString());
                                    } catch (Exception e) {
                                        // Do nothing
                                    }
                                }
                            } catch (Exception e) {
                                // Do nothing
                            }
                            try {
                                deviceJsonObj = fetchDeviceMetaData(context);
                                deviceJsonObjDiff = mergeDeviceMetaData(context, deviceJsonObj);
                                if (deviceJsonObjDiff == null) deviceJsonObjDiff = new JSONObject();
                                try {
                                    long lastGCMRegisterTime = PreferenceStore.getLong("lastGCMRegisterTime", context);
                                    if (lastGCMRegisterTime <= 0 || (System.currentTimeMillis() / 1000) - lastGCMRegisterTime >= 86400) {
                                        String lastGCMRegisterId = PreferenceStore.getString("lastGCMRegisterId", context);
                                        if (lastGCMRegisterId != null && lastGCMRegisterId.length() > 0) {
                                            deviceJsonObjDiff.put("gcmid", lastGCMRegisterId);
                                        }
                                        String userInfoJsonDataSet = PreferenceStore.getString("cacheUserInfoDataSet", context);
                                        if (userInfoJsonDataSet != null && userInfoJsonDataSet.length() > 0) {
                                            deviceJsonObjDiff.put("userinfo", new JSONObject(userInfoJsonDataSet));

                                        }

                                    }
                                } catch (Exception e) {
                                    // Do nothing
                                }
                                if (deviceJsonObjDiff != null && deviceJsonObjDiff.length() > 0) {
                                    isRequired = true;
                                    try {
                                        queryString += "&deviceData=" + DeviceUtils.urlEncode(deviceJsonObjDiff.toString());
                                    } catch (Exception e) {
                                        // Do nothing
                                    }
                                }
                            } catch (Exception e) {
                                // Do nothing
                            }

                            if (!isRequired) {
                                return null;
                            }
                            if (DeviceUtils.hasConnectedNetwork(context)) {
                                HttpClient2 client = new HttpClient2(context);

                                String responseString = client.request(urlStr, queryString, null);
                                int responseCode = client.getResponseCode();

                                if (responseCode == 200 && responseString != null && responseString.length() > 0) {
                                    JSONObject jsonObject = new JSONObject(responseString);
                                    if (jsonObject.length() > 0) {
                                        String result = jsonObject.optString("result");
                                        if (result != null && result.length() > 0 && result.equalsIgnoreCase("Success")) {
                                            PreferenceStore.putString("lastAppMetaDataSaved", appJsonObj.toString(), context);
                                            PreferenceStore.putString("lastDeviceMetaDataSaved", deviceJsonObj.toString(), context);
                                            PreferenceStore.putLong("lastGCMRegisterTime", System.currentTimeMillis() / 1000, context);
                                            if (deviceJsonObjDiff.optLong("hb", -1) != -1) {
                                                PreferenceStore.putLong("lastHeartBeatEpoch", System.currentTimeMillis(), context);
                                            }

                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Do nothing
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        onPutRequestFinished(result);
                    }

                    protected void onPutRequestFinished(Void result) {
                        putRequestRunning = false;
                        DeviceUtils.sendZipData("DoCominePutRequest - running end : " + pendingPutRequests);
                        Runtime.getRuntime().gc();


                        if (pendingPutRequests > 0) {
                            pendingPutRequests--;
                            TimerTask retryTask = new TimerTask() {
                                public void run() {
                                    doCombinePutRequest(context);
                                }
                            };

                            new Timer().schedule(retryTask, 1000);

                        }

                    }

                    private JSONObject buildAppMetaData(Context context) {
                        JSONObject appMetadataObjectJsonObj = new JSONObject();
                        try {
                            appMetadataObjectJsonObj.put("pkg", context.getPackageName());
                            appMetadataObjectJsonObj.put("_tz", TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000);
                        } catch (Exception e) {
                            // Do nothing
                        }
                        return appMetadataObjectJsonObj;
                    }

                    private JSONObject mergeAppMetaData(Context context, JSONObject appJsonObj) {
                        JSONObject OutJsonObj = new JSONObject();
                        boolean isDataRequired = false;
                        String lastAppMetaDataSavedDataSet;
                        try {
                            lastAppMetaDataSavedDataSet = PreferenceStore.getString("lastAppMetaDataSaved", context);
                        } catch (Exception e) {
                            return OutJsonObj;
                        }
                        if (lastAppMetaDataSavedDataSet != null && lastAppMetaDataSavedDataSet.length() > 0) {
                            try {
                                JSONObject lastAppMetaDataJsonDataSet = new JSONObject(lastAppMetaDataSavedDataSet);
                                if (lastAppMetaDataJsonDataSet.length() > 0) {
                                    OutJsonObj = DeviceUtils.diffJson(lastAppMetaDataJsonDataSet, appJsonObj);
                                    if (OutJsonObj != null && OutJsonObj.length() > 0) {
                                        isDataRequired = true;
                                    } else {
                                        OutJsonObj = appJsonObj;
                                    }

                                } else {
                                    OutJsonObj = appJsonObj;
                                    isDataRequired = true;
                                }
                            } catch (Exception e) {
                                // Do nothing
                            }
                        } else {
                            OutJsonObj = appJsonObj;
                            isDataRequired = true;
                        }
                        if (!isDataRequired) {
                            return null;
                        }
                        return OutJsonObj;
                    }

                    private JSONObject fetchDeviceMetaData(Context context) {
                        try {
                            return (JSONObject) AnalyticsPayload.buildPayload(context, false, false);
                        } catch (Exception e) {
                            // Do nothing
                        }
                        return null;
                    }

                    private JSONObject mergeDeviceMetaData(Context context, JSONObject dvcJsonObj) {
                        JSONObject OutJsonObj = new JSONObject();
                        boolean isDataRequired = false;
                        String lastDeviceMetaDataSavedDataSet;
                        try {
                            lastDeviceMetaDataSavedDataSet = PreferenceStore.getString("lastDeviceMetaDataSaved", context);
                        } catch (Exception e) {
                            return OutJsonObj;
                        }
                        if (lastDeviceMetaDataSavedDataSet != null && lastDeviceMetaDataSavedDataSet.length() > 0) {
                            try {
                                JSONObject lastDeviceMetaDataMetaDataJsonDataSet = new JSONObject(lastDeviceMetaDataSavedDataSet);
                                if (lastDeviceMetaDataMetaDataJsonDataSet.length() > 0) {
                                    OutJsonObj = DeviceUtils.diffJson(lastDeviceMetaDataMetaDataJsonDataSet, dvcJsonObj);
                                    if (OutJsonObj != null && OutJsonObj.length() > 0) {
                                        isDataRequired = true;
                                    } else {
                                        OutJsonObj = dvcJsonObj;
                                    }

                                } else {
                                    OutJsonObj = dvcJsonObj;
                                    isDataRequired = true;
                                }
                            } catch (Exception e) {
                                // Do nothing
                            }
                        } else {
                            OutJsonObj = dvcJsonObj;
                            isDataRequired = true;
                        }
                        if (!isDataRequired) {
                            return null;
                        }
                        return OutJsonObj;
                    }
                };
                try {
                    int version = Build.VERSION.SDK_INT;
                    if (version >= Build.VERSION_CODES.HONEYCOMB) {
                        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);
                    } else {
                        asyncTask.execute(context);
                    }
                } catch (Exception e) {
                    // Do nothing
                }
            } else {
                DeviceUtils.sendZipData("DoCombinePutRequest - allready running");
                pendingPutRequests++;
            }
        } catch (Exception e) {
            // Do nothing
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        try {

            PreferenceStore.putLong("appLastTickedTime", System.currentTimeMillis(), context);
            addToWhitelists(context);
            Api.handlePhoneRestartState(context);
            doCombineGetRequest(context);
            try {
                Api.getInstance().getConnectionManager().scheduleScan();
            } catch (Exception e) {
                // Do nothing
            }
            try {
                new InterestSyncer(context).sync();
            } catch (Exception e) {
                // Do nothing
            }
            try {
                doCombinePutRequest(context);
            } catch (Exception e) {
                // Do nothing
            }
            try {
                // Time-based voting
                String votingType = SdkUtils.StorageConstants.VotingCategory.TIME.toString();
                Api.getInstance().fireEvent("votingmgr_already_voted", "votingmgr_voting_type", votingType);
            } catch (Exception ex) {
                // Do nothing
            }
            try{
                Context appContext = context.getApplicationContext();
                sendCachedRequests(appContext);
            }catch (Exception ex){
                // Do nothing
            }

        } catch (Exception e) {
            // Do nothing
        }


    }
}
