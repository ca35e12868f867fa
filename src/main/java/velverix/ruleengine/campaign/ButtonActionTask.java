/*
 * Reports user responses to campaigns to the server in the background, and keeps the payload in
 * the local database when it is not delivered. One constructor takes a single response value for a
 * list of campaign ids; the other takes a ready-built data array. doInBackground builds an "args"
 * object from these and wraps it with app, device and SDK identifiers, as a JSON body or a form
 * string depending on ConfigFlags.jsonMode. It then posts the result, returning on a 200 reply and
 * otherwise passing the payload to cacheReport. After completion, onPostExecute asks the runtime
 * for a garbage collection.
 */
package velverix.ruleengine.campaign;

import android.content.Context;
import android.os.AsyncTask;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import velverix.activitysdk.Api;
import velverix.activitysdk.ContextSdk;
import velverix.analytics.handler.AnalyticsPayload;
import velverix.context.prefs.DeviceUtils;
import velverix.context.rules.AppUsageRecord;
import velverix.context.rules.CampaignDatabase;
import velverix.util.net.HttpClient2;
import velverix.util.common.ConfigFlags;
import velverix.util.common.SdkUtils;
import velverix.util.common.SdkUtils.CampaignTypes;

public class ButtonActionTask extends AsyncTask<Void,Void,Void>{

    ArrayList<String> campaignIds=null;
    /**
     * The response type's code selects the payload shape in doInBackground: 1001 sends
     * responseData, and every other code builds per-campaign entries.
     */
    CampaignTypes.CampaignType responseType=null;
    String responseValue="";
    JSONArray responseData=null;
    Context context=null;

    public ButtonActionTask(Context context1,ArrayList<String> campaignIds1, CampaignTypes.CampaignType responseType1,String responseValue1){
        context=context1;
        campaignIds=campaignIds1;
        responseType=responseType1;
        responseValue=responseValue1;
    }

    /**
     * Used for the 1001 bulk case. responseValue stays "" and campaignIds is not read for that
     * code.
     */
    public ButtonActionTask(Context context1,ArrayList<String> campaignIds1, CampaignTypes.CampaignType responseType1,JSONArray responseData1){

        context=context1;
        campaignIds=campaignIds1;
        responseType=responseType1;
        responseValue="";
        responseData=responseData1;
    }

    @Override
    protected Void doInBackground(Void... params){
        // If ContextSdk throws, the credentials stay "" and the report is still built and sent.
        String appId = "";
        String appKey = "";
        String apiKey = "";
        try {
            ContextSdk contextSdk = new ContextSdk(context);
            appId = contextSdk.getAppId();
            apiKey = contextSdk.getApiKey();
            appKey = contextSdk.getAppKey();
        }catch (Exception e){

        }
        try{
            JSONObject args = new JSONObject();
            try{
                // The offset is converted from milliseconds to seconds. For example, UTC+5:30
                // gives 19800000 / 1000 = 19800.
                args.put("_tz", TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000);

                // 1001: bulk response, the prepared data is sent as is
                if(responseType.getCode()== 1001)
                    args.put("data", responseData);
                else{
                    JSONArray campaignsArray=new JSONArray();
                    for(String cmpId:campaignIds){
                        JSONObject campaign=new JSONObject();
                        campaign.put("campid",cmpId);
                        JSONArray response=new JSONArray();
                        JSONObject item=new JSONObject();
                        int resType=responseType.getCode();
                        // Codes 1000, 2001, 2002 and 2003 send responseValue; any other code sends
                        // the type's toString. Each campaign gets a one-item response array
                        // carrying the code as "qid". For example, ids ["a","b"], code 1000 and
                        // value "yes" give two entries of the form
                        // {campid:"a",response:[{value:"yes",extra:"",qid:1000}]}.
                        if(resType==1000
                                ||resType==2001
                                ||resType==2002
                                ||resType==2003){
                            item.put("value",responseValue);
                        }else{
                            item.put("value",responseType.toString());
                        }
                        item.put("extra","");
                        item.put("qid",resType);
                        response.put(item);
                        campaign.put("response",response);
                        campaignsArray.put(campaign);
                    }
                    args.put("data", campaignsArray);
                }
            }catch (Exception e){

            }
            String report="";
            // JSON mode nests args and metrics as objects. Form mode concatenates the values and
            // URL-encodes only args, as UTF-8.
            if (ConfigFlags.jsonMode) {
                JSONObject body = new JSONObject();
                body.put("app_key", appKey);
                body.put("app_id", appId);
                body.put("api_key", apiKey);
                body.put("timestamp", (System.currentTimeMillis() / 1000));
                body.put("device_id", Api.getDeviceId(context));
                body.put("appuserid", Api.getUserId(context));
                body.put("android_id", Api.getAndroidId(context));
                body.put("childAppId", ContextSdk.getChildId(context));
                body.put("app_version", AnalyticsPayload.getAppVersion(context));
                body.put("app_package", AnalyticsPayload.getAppPackage(context));
                body.put("metrics", AnalyticsPayload.buildContextOnly(context));
                body.put("sdk_version", "SDK_v2.4.4");
                body.put("sdk_i_version", 244);
                body.put("message_id", DeviceUtils.generateUniqueId());
                body.put("args", args);
                report=body.toString();
            } else {
                report += "app_key=" + (appKey);
                report += "&app_id=" + appId;
                report += "&api_key=" + (apiKey);
                report += "&timestamp=" + (System.currentTimeMillis() / 1000);
                report += "&device_id=" + (Api.getDeviceId(context));
                report += "&appuserid=" + Api.getUserId(context);
                report += "&android_id=" + (Api.getAndroidId(context));
                report += "&childAppId=" + (ContextSdk.getChildId(context));
                report += "&app_version=" + (AnalyticsPayload.getAppVersion(context));
                report += "&app_package=" + (AnalyticsPayload.getAppPackage(context));
                report += "&metrics=" + (AnalyticsPayload.buildContextString(context,true));
                report += "&sdk_version=" + "SDK_v2.4.4";
                report += "&sdk_i_version=" + 244;
                report += "&message_id=" + (DeviceUtils.generateUniqueId());

                report += "&args=" + URLEncoder.encode(args.toString(), "UTF-8");
            }
            // An unregistered device sends nothing and goes straight to caching.
            if(Api.isDeviceRegistered(context)){
                HttpClient2 httpClient = new HttpClient2(context);
                if(ConfigFlags.jsonMode) {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json");
                    httpClient.post("https://api.sdk-host.example/i/V1/campaigns/bulkResponse?", report, headers);
                }
                else
                httpClient.post("https://api.sdk-host.example/i/V1/campaigns/bulkResponse?", report,null);
                // Only status 200 counts as delivered. Any other status falls through to
                // cacheReport. An exception anywhere above skips caching entirely.
                if (httpClient.getResponseCode() == 200)
                    return null;
            }
            cacheReport(report);
        }catch (Exception e){

        }
        return null;
    }

    /**
     * Stores the payload in the cached-calls table, stamped in seconds and given the GET url
     * type's value as its status. Failures are ignored, so an unsaved report is lost.
     */
    private void cacheReport(String report){
        try{
            CampaignDatabase database = CampaignDatabase.getInstance(context);
            AppUsageRecord record = new AppUsageRecord();
            long timestamp = (System.currentTimeMillis() / 1000);
            record.setTimestamp(timestamp);
            record.setTableName(CampaignDatabase.TableName.ECachedApiCallsTbl.toString());
            record.setStatus(SdkUtils.RequestConstants.UrlType.GET_UrlType.getValue());
            record.setApiType(SdkUtils.ApiConstants.ApiType.CMP_REPORTAPI.getValue());
            record.setData(report);
            database.insertRecord(record);
        }catch (Exception e){

        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        collectGarbage(aVoid);
    }

    protected void collectGarbage(Void v){
        Runtime.getRuntime().gc();
    }
}
