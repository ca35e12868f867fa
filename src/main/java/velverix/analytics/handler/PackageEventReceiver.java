package velverix.analytics.handler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import velverix.activitysdk.Api;
import velverix.activitysdk.ContextSdk;
import velverix.context.counthandler.DataBackupReceiver;
import velverix.context.prefs.DeviceUtils;
import velverix.context.prefs.FeedbackPrefs;
import velverix.context.rules.AppUsageRecord;
import velverix.context.rules.CampaignDatabase;

public class PackageEventReceiver extends BroadcastReceiver {

	Context context;

	@Override
	public void onReceive(Context context, Intent intent) {

		this.context = context;
		
		String eventDetail ="";
		try {

			try{
				eventDetail = intent.getData().getEncodedSchemeSpecificPart();
			}catch(Exception e){}
			
			DeviceUtils.sendZipData("SDK got I/U event : " + eventDetail + " , " + intent.getAction());

			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				if (intent == null) return;
				CampaignDatabase campaignDatabase = CampaignDatabase.getInstance(this.context);
				AppUsageRecord usageRecord = new AppUsageRecord();
				usageRecord.setPackage(eventDetail);
				usageRecord.setEventType("install");
				usageRecord.setTimestamp(System.currentTimeMillis()  / 1000);
				campaignDatabase.insertRecord(usageRecord);
			} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
				if (intent == null) return;
				CampaignDatabase campaignDatabase = CampaignDatabase.getInstance(this.context);
				AppUsageRecord usageRecord = new AppUsageRecord();
				usageRecord.setPackage(eventDetail);
				usageRecord.setEventType("remove");
				usageRecord.setTimestamp(System.currentTimeMillis()  / 1000);
				campaignDatabase.insertRecord(usageRecord);
			}

		} catch (Exception e) {
		   
		}
	}

	public static void checkAndSchedule(final Context context) {

		try {

			long currentTimeStamp = System.currentTimeMillis();

			List<AppUsageRecord> feedbackCampaigns = null; 
			
			try {
				feedbackCampaigns = CampaignDatabase.getInstance(context).getRecords(CampaignDatabase.TableName.EAppFeedbackCmpTbl, 0L, "");
			} catch (Exception e) {
			}

			if (feedbackCampaigns == null || feedbackCampaigns.size() <= 0) return;

			try {
				Collections.sort(feedbackCampaigns, new Comparator<AppUsageRecord>() {

					public int compare(AppUsageRecord o1, AppUsageRecord o2) {

						long lhs = 0;
						long rhs = 0;
						try {
							lhs = new JSONObject(o1.getData()).getLong("sd");
							rhs = new JSONObject(o2.getData()).getLong("sd");
						} catch (Exception e) {
						}
						return (lhs > rhs) ? 1 : (lhs < rhs) ? -1 : 0;
					}
				});

			} catch (Exception e) {
			}

			JSONObject campaignData = null;

			long nextFeedbackStart = 0;

			boolean hasCurrentFeedback = false;

			try {
				for (AppUsageRecord campData : feedbackCampaigns) {
					try {

						JSONObject feedbackData = new JSONObject(campData.getData());
						
						// a campaign with template id "xxxxx" counts as current whatever its dates
						if(feedbackData.optString("tid").equalsIgnoreCase("xxxxx")) {
							
							campaignData = feedbackData;
							hasCurrentFeedback = true;
							break;
						}

						long startTime = feedbackData.getLong("sd");
						long endTime = feedbackData.getLong("ed");

						if( currentTimeStamp >= startTime && currentTimeStamp <= endTime) {
							
							campaignData = feedbackData;
							hasCurrentFeedback = true;
							break;
						}
						
					} catch (Exception e) {
					}
				}
			} catch (Exception e) {
				
			}
			
			boolean hasNextFeedback = false;

			if (!hasCurrentFeedback) {

				try {
					for (AppUsageRecord campData : feedbackCampaigns) {
						try {

							JSONObject feedbackData = new JSONObject(campData.getData());

							long startTime = feedbackData.getLong("sd");
							long endTime = feedbackData.getLong("ed");

							if( startTime >= currentTimeStamp && endTime >= startTime) {
								
								campaignData = feedbackData;
								nextFeedbackStart = startTime;
								hasNextFeedback = true;
								break;
							}

						} catch (Exception e) {
						}
					}
				} catch (Exception e) {
					
				}
			}

			if (hasCurrentFeedback && campaignData != null) {

				String app_id = "";
				String api_key = "";
				String app_key = "";

				try {

					ContextSdk contextSdk = new ContextSdk(context);

					app_id = contextSdk.getAppId();
					api_key = contextSdk.getApiKey();
					app_key = contextSdk.getAppKey();

				} catch (Exception e) {
				}

				PackageInfo pInfo;
				String version_name = "";
				int version_code = 0;

				try {

					pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

					version_name = pInfo.versionName;

					pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
					version_code = pInfo.versionCode;
				} catch (Exception e) {
				}

				String tmplId = "";
				try {
					tmplId = campaignData.getString("tid");

				} catch (JSONException e1) {
				}

				String cmpID = "";
				try {
					cmpID = campaignData.getString("_id");

				} catch (JSONException e1) {
				}

				String feedback_url = "https://feedback.example/feedbackform?&app_id="+app_id+"&api_key="+api_key+"&app_key="+app_key+"&tid="+tmplId+"&did="+Api.getDeviceId(context)+
						"&cid="+cmpID+"&v_code="+version_code+"&v_name="+version_name+"&childAppId="+ContextSdk.getChildId(context);
				feedback_url = feedback_url+"&sdk_version="+"SDK_v2.4.4";
				feedback_url = feedback_url+"&sdk_i_version="+"244";
				feedback_url+= "&app_version="+AnalyticsPayload.getAppVersion(context);
				feedback_url+= "&app_package="+AnalyticsPayload.getAppPackage(context);
				feedback_url+= "&message_id="+DeviceUtils.generateUniqueId();
				DeviceUtils.sendZipData("Setup FeedBack url : "+feedback_url);

				FeedbackPrefs.setFeedbackUrl(context,feedback_url);

			} else if(hasNextFeedback && campaignData != null) { //shdule alarm
				
				FeedbackPrefs.clearFeedbackUrl();
				Intent bootIntent = new Intent(context, DataBackupReceiver.class);
				bootIntent.setAction(Intent.ACTION_BOOT_COMPLETED);
				PendingIntent bootAlarm = PendingIntent.getBroadcast(context, 0, bootIntent, 0);
				AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
				am.set(AlarmManager.RTC_WAKEUP, nextFeedbackStart , bootAlarm);
				
			} else {
				
				FeedbackPrefs.clearFeedbackUrl();
			}

		} catch (Exception e) {
			
		}
	}
}
