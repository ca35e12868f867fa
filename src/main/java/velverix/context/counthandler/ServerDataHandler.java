/*
 * Applies the server's profile response to local storage. processServerData walks a JSON array of
 * per-device entries. Entries for other devices contribute only attribution channels or video
 * recording settings. The first entry whose did matches this device's id replaces the stored
 * profile, gender, wifi, interest, location and geo rows, updates push and delay intervals and the
 * referrer name, then stops. The private save helpers first delete every row of their table, then
 * insert the new data. attributionFound lives on the instance, so applyReferrerAttribution only
 * acts after processServerData has run on the same object.
 */
package velverix.context.counthandler;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import velverix.activitysdk.Api;
import velverix.activitysdk.ContextSdk;
import velverix.analytics.capture.ScreenCapture;
import velverix.context.prefs.PreferenceStore;
import velverix.context.rules.AppUsageRecord;
import velverix.context.rules.CampaignDatabase;
import velverix.util.common.SdkUtils;

/**
 * Stores the profile data downloaded from the server in the local database
 * and preferences.
 */
public class ServerDataHandler {

	private Context context = null;
    /**
     * Becomes true only when this instance's processServerData sees a non-empty attribution
     * object; it is never reset.
     */
    private boolean attributionFound = false;

	public ServerDataHandler(Context context) {
		this.context = context;
	}

	/**
	 * Save interests into the db, replacing the previous ones.
	 */
	private void saveInterests(String response, float weightage,long uid) {
		try {
			CampaignDatabase dbHandler = CampaignDatabase.getInstance(context);
			//Remove previous records
			try{
				List<AppUsageRecord> assets = dbHandler.getRecords(CampaignDatabase.TableName.EInterestFrequentTbl,0, "");
				if(assets!=null && assets.size()>0) {
					for(AppUsageRecord rs: assets) {
						dbHandler.deleteRecord(rs);
					}
				}
			}
			catch(Exception err){}
			try{
				// The whole interests array goes into one row. A null or empty response leaves the
				// table empty after the deletion above.
				if(response!=null && response.length()>0)
				{
					AppUsageRecord rule = new AppUsageRecord();
					rule.setTableName(CampaignDatabase.TableName.EInterestFrequentTbl.toString());
					rule.setTimestamp(System.currentTimeMillis()/1000);
					rule.setData(response);
					rule.setLastUpdated(uid);
					dbHandler.insertRecord(rule);
				}
			}catch(Exception err){}
			String votingType = SdkUtils.StorageConstants.VotingCategory.INTEREST.toString();
			// This sits outside the insert's try, so the voting event fires even when the insert
			// is skipped or fails.
			Api.getInstance().fireEvent("votingmgr_start_voting", "votingmgr_voting_type", votingType);
		}
		catch (Exception err){
		}
	}

	/**
	 * Save locations into the db, replacing the previous ones.
	 */
	private void saveLocations(String response, float weightage,long uid) {
		try {
			CampaignDatabase dbHandler = CampaignDatabase.getInstance(context);
			//Remove previous records
			try{
				List<AppUsageRecord> assets = dbHandler.getRecords(CampaignDatabase.TableName.ELocationFrequentTbl,0, "");
				if(assets!=null && assets.size()>0) {
					for(AppUsageRecord rs: assets) {
						dbHandler.deleteRecord(rs);
					}
				}
			}
			catch(Exception err){}

			try	{
				// One row is stored per element. A non-object element throws inside the loop and
				// only that element is skipped: for example, [{"a":1},5,{"b":2}] stores two rows.
				JSONArray locationArray = new JSONArray(response);
				if(locationArray!=null && locationArray.length()>0)	{
					for (int i = 0; i < locationArray.length(); i++) {
						try{
							JSONObject locationObj = locationArray.getJSONObject(i);
							if(locationObj!=null){
								AppUsageRecord rule = new AppUsageRecord();
								rule.setTableName(CampaignDatabase.TableName.ELocationFrequentTbl.toString());
								rule.setTimestamp(System.currentTimeMillis()/1000);
								rule.setData(locationObj.toString());
								rule.setLastUpdated(uid);
								dbHandler.insertRecord(rule);
							}
						} catch (Exception err)	{}
					}
				}
			}
			catch (Exception err){}
		}
		catch (Exception err){}
	}

	/**
	 * Save geo into the db, replacing the previous one.
	 */
	private void saveGeo(String response, float weightage,long uid) {

		try {

			CampaignDatabase dbHandler = CampaignDatabase.getInstance(context);
			//Remove previous records
			try{
				List<AppUsageRecord> assets = dbHandler.getRecords(CampaignDatabase.TableName.EGeoFrequentTbl,0, "");
				if(assets!=null && assets.size()>0) {
					for(AppUsageRecord rs: assets) {
						dbHandler.deleteRecord(rs);
					}
				}
			}
			catch(Exception err){}

			try {

				// The insert runs whatever the response holds, so the table always ends with at
				// most this one row.
				AppUsageRecord rule = new AppUsageRecord();
				rule.setTableName(CampaignDatabase.TableName.EGeoFrequentTbl.toString());
				rule.setTimestamp(System.currentTimeMillis()/1000);
				rule.setData(response);
				rule.setLastUpdated(uid);
				dbHandler.insertRecord(rule);

			}catch(Exception err){}

		} catch (Exception err){}

	}

	/**
	 * Save wifi into the db, replacing the previous ones.
	 */
	private void saveWifi(String response, float weightage,long uid) {

		try {

			CampaignDatabase dbHandler = CampaignDatabase.getInstance(context);

			//Remove previous records
			try{

				List<AppUsageRecord> assets = dbHandler.getRecords(CampaignDatabase.TableName.EWifiFrequentTbl,0, "");
				if(assets!=null && assets.size()>0) {
					for(AppUsageRecord rs: assets) {
						dbHandler.deleteRecord(rs);
					}
				}

			}catch(Exception err){}


			// A null response throws here and reaches the outer catch after the old wifi rows are
			// already deleted, leaving the table empty.
			JSONArray wifiArray = new JSONArray(response.trim());

			if (wifiArray!=null && wifiArray.length() > 0 ) {
				for (int i = 0; i < wifiArray.length(); i++) {
					try{
						JSONObject wifiObj = wifiArray.getJSONObject(i);
						if(wifiObj!=null){
							AppUsageRecord rule = new AppUsageRecord();
							rule.setTableName(CampaignDatabase.TableName.EWifiFrequentTbl.toString());
							rule.setTimestamp(System.currentTimeMillis()/1000);
							rule.setLastUpdated(uid);
							rule.setData(wifiObj.toString());
							dbHandler.insertRecord(rule);

						}
					} catch (Exception err){	}
				}
			}
		}
		catch (Exception err){}
	}

    private void skipPayload(String payload){



    }

	public void processServerData(String response) {
		try {
			// The time is recorded before parsing. Even an unparseable response restarts the 15
			// minute window checked by isDownloadDue.
			PreferenceStore.putLong("appLastDataDownloadTime",System.currentTimeMillis(),context);
			JSONArray arr = new JSONArray(response);
			JSONObject jsonObj = null;
			int i=0;
			String refName = "";
			long dateInSec = 0;
			CampaignDatabase dbHandler = CampaignDatabase.getInstance(context);
			String deviceId = Api.getDeviceId(context);

			if(arr == null || arr.length() <=0)return;
			for(i=0;i<arr.length();i++)
			{
				try {
					jsonObj  = arr.getJSONObject(i);
					String d = jsonObj.optString("did","");
					// A missing or empty did counts as another device's entry. The match ignores
					// case.
					if(d==null || d.length()<=0 || !d.equalsIgnoreCase(deviceId))
					{
						//payload of another device: only its attribution or video settings are used
	                    if(jsonObj.optJSONObject("attribution")!=null)
	                    {

	                        JSONObject channels = jsonObj.optJSONObject("attribution");
	                        if(channels!=null && channels.length()>0)
	                        {
	                            String channelsJSON = channels.toString();
	                            if(channelsJSON!=null && channelsJSON.length()>0) {
	                                attributionFound = true;
									PreferenceStore.putString("profile3rdAttrChannels",channelsJSON,context);
	                            }
	                        }
	                        // Any entry with an attribution object skips on here, so video
	                        // settings in that same entry are never read.
	                        continue;
	                    }
						if(jsonObj.optJSONObject("video")!=null)
						{
							JSONObject video = jsonObj.optJSONObject("video");
							if(video!=null && video.length()>0)
							{
								String t = video.optString("t");
								if(t!=null && t.length()>0 && t.equalsIgnoreCase("video"))
								{
									boolean s = video.optBoolean("s");
									boolean h = false;
									String q = video.optString("q");
									// The hover flag comes from the entry itself, not from the
									// video object.
									h = jsonObj.optBoolean("h");

									// optString yields an empty string for a missing key, so this
									// passes and an empty quality is stored.
									if(q!=null)
									{
										PreferenceStore.putBoolean("videoSessionRecordState",s,context);
										PreferenceStore.putString("videoSessionRecordQuality", q,context);
										PreferenceStore.putBoolean("videoSessionRecordHover",h,context);

										// The live capture flags are updated as well, so recording
										// follows the new setting without rereading preferences.
										ScreenCapture.recordingEnabled = s;
										ScreenCapture.hoverEnabled = h;
									}
								}
							}
						}
						continue;
					}
				}
				catch(Exception err){
					// An element that is not a JSON object is skipped, and the loop moves to the
					// next one.
					continue;
				}

				//own server payload, data setting updated.
				long lastUpdated = 0;
				try{
					JSONObject obj = jsonObj.getJSONObject("lastupdated");
					String lastDate = obj.getString("date");
					SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
					utc.setTimeZone(TimeZone.getTimeZone("UTC"));
					// This parses an ISO-8601 UTC timestamp with milliseconds into epoch
					// milliseconds. It stays 0 when the field is missing or in another format.
					lastUpdated = (utc.parse(lastDate).getTime());}catch (Exception err){}

				dateInSec = (System.currentTimeMillis()/1000);
				try
				{
					String profileJson = jsonObj.toString();
					dbHandler = CampaignDatabase.getInstance(context);
					//Keep only one profile
					List<AppUsageRecord> assets = dbHandler.getRecords(CampaignDatabase.TableName.EUserProfileTbl,0, "");
					if(assets!=null && assets.size()>0) {
						for(AppUsageRecord rs: assets)
						{ dbHandler.deleteRecord(rs);}
					}

					AppUsageRecord rule = new AppUsageRecord();
					rule.setTableName(CampaignDatabase.TableName.EUserProfileTbl.toString());
					rule.setTimestamp(dateInSec);
					rule.setLastUpdated(lastUpdated);
					rule.setData(profileJson);
					dbHandler.insertRecord(rule);

				}
				catch(Exception err){
				}
				try
				{
					dbHandler = CampaignDatabase.getInstance(context);

					List<AppUsageRecord> assets = dbHandler.getRecords(CampaignDatabase.TableName.EGenderFrequentTbl,0, "");
					if(assets!=null && assets.size()>0) {
						for(AppUsageRecord rs: assets)
						{ dbHandler.deleteRecord(rs);}
					}

					// getString throws when gender is missing, after the deletion above, so such a
					// payload leaves the gender table empty.
					String gender = jsonObj.getString("gender");
					if(gender!=null)
					{
						AppUsageRecord rule = new AppUsageRecord();
						rule.setTableName(CampaignDatabase.TableName.EGenderFrequentTbl.toString());
						rule.setTimestamp(dateInSec);
						rule.setLastUpdated(lastUpdated);
						rule.setData(gender);
						dbHandler.insertRecord(rule);
					}
				}
				catch(Exception err){
				}
				try {
					// A missing wifihulls key throws before saveWifi, keeping the old rows. An
					// empty array still calls saveWifi and clears them.
					JSONArray wifi = jsonObj.getJSONArray("wifihulls");
					if(wifi!=null) {
						saveWifi(wifi.toString(),1,lastUpdated);
					}
				}
				catch (Exception err){}
				try {
					JSONArray interestObj = jsonObj.getJSONArray("Interests");
					// Unlike wifi and locations, an empty interests array is not saved, so the
					// previous interests stay.
					if(interestObj!=null && interestObj.length()>0) {
						saveInterests(interestObj.toString(), 1,lastUpdated);
					}
				}
				catch (Exception err){}
				try {
					JSONArray location = jsonObj.getJSONArray("locationhull");
					if(location!=null) {
						saveLocations(location.toString(),1,lastUpdated);
					}
				}
				catch (Exception err){}
				try {
					JSONObject geo = jsonObj.getJSONObject("geo");
					if(geo!=null) {
						saveGeo(geo.toString(),1,lastUpdated);
					}
				}
				catch (Exception err){}
				try {
					int interval = jsonObj.getInt("pushInterval");
					if(interval>0 ) {
						// The value is in minutes and is stored as milliseconds: 5 becomes 300000.
						// Zero or negative values keep the previous setting.
						PreferenceStore.putLong("pushGlobalDiffTime",(interval*60*1000),context);
					}
				}
				catch (Exception err){}
				try {
					int interval = jsonObj.getInt("delaySInterval");
					if(interval>0 ) {
						// The value is in seconds and is stored as milliseconds: 30 becomes 30000.
						PreferenceStore.putLong("delaySessionInterval",(interval*1000),context);
					}
				}
				catch (Exception err){}

				// A missing refname throws into the outer catch, which ends the method just as the
				// return below would.
				refName = jsonObj.getString("refname");
				if(refName!=null && refName.length()>0) {
					PreferenceStore.putString("profileAttributionInfo", refName, context);
				}
				// Only the first entry matching this device is applied; any later entries are
				// ignored.
				return;
			}

		}
		catch (Exception e) {
		}
	}

	/**
	 * Returns true when no download time is stored or at least 15 minutes have passed since it.
	 * For example, a download 10 minutes ago gives 600000 < 900000, so the result is false.
	 */
	public boolean isDownloadDue()
	{
		boolean fail = true;
		long time15min = (15 * 60 * 1000);

		long lastSync = PreferenceStore.getLong("appLastDataDownloadTime",context);
		long newTimer = System.currentTimeMillis();
		if(lastSync>0)
		{
			newTimer= newTimer-lastSync;
		} else {return fail;}

		if(newTimer<time15min)
		{
			newTimer= time15min;
		} else {return fail;}

		return !fail;
	}

	/**
	 * Delegates to DataSyncReceiver's combined GET request; release below does nothing.
	 */
	public void syncData() {

		DataSyncReceiver.doCombineGetRequest(context);

	}

	public void release() {}

    /**
     * Runs only when attribution was found and the stored referrer is empty, equals "self",
     * contains "not set" or lacks "utm". It then scans the saved channels, skipping keys whose
     * AttrState_ flag is set, and passes the value of the key matched at 581 to skipPayload.
     */
    public void applyReferrerAttribution()
    {
        try
        {
            if(attributionFound)
            {
                String referrer = ContextSdk.getReferrer(context);
                if(referrer==null || referrer.length()<=0 || referrer.equalsIgnoreCase("self") || referrer.contains("not set")|| !referrer.contains("utm"))
                {
                    try
                    {
						String attribs = PreferenceStore.getString("profile3rdAttrChannels",context);
                        JSONObject channels = new JSONObject(attribs);
                        if(channels!=null && channels.length()>0)
                        {
                            Iterator<String> it = channels.keys();
                            if(it!=null) {
                                String key = "";
                                String val = "";
                                while(it.hasNext())
                                {
                                    key = it.next();
                                    if(key==null || key.length()<=0)continue;
									if(PreferenceStore.getBoolean("AttrState_" + key,context))continue;
                                    if(key.equalsIgnoreCase("appsflyer"))
                                    {
                                        val = channels.getString(key);
                                    }
                                }
                                // val keeps the last matching key's value and stays empty when no
                                // key matched, in which case nothing is passed on.
                                if(val != null && val.length()>0)
                                {
                                    skipPayload(val);
                                }
                            }
                        }
                    }
                    catch(Exception err){err.printStackTrace();}
                }
            }
        }catch (Exception err){}
    }
}
