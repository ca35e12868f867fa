/*
 * Keeps one cached-location row in CampaignDatabase in step with the newest GPS or Wi-Fi match,
 * then fires the LOCATION context-change event. syncLocationCache takes the last row of each match
 * table and picks the later of the two. It adds provider and conf fields to that row's JSON data
 * and writes the result into the cache table. sendEvent can also be called alone to fire the event
 * without touching the cache.
 */
package velverix.context.triggers;

import android.content.Context;

import java.util.List;

import org.json.JSONObject;

import velverix.activitysdk.Api;
import velverix.context.rules.AppUsageRecord;
import velverix.context.rules.CampaignDatabase;
import velverix.util.common.SdkUtils;

public class LocationNotifier
{
	Context context = null;

	public LocationNotifier(Context context)
	{
		this.context = context;
	}

	// Stores the newest of the last GPS and Wi-Fi matches as the cached location.
	public void syncLocationCache()
	{
		try
		{
			CampaignDatabase db = CampaignDatabase.getInstance(context);
			List<AppUsageRecord> gpsRecordSet = db.getRecords(CampaignDatabase.TableName.ELocationMatchedtbl, 0L, "");
			List<AppUsageRecord> wifiRecordSet = db.getRecords(CampaignDatabase.TableName.EWifiMatchedTbl, 0L, "");
			AppUsageRecord gpsRec = null;
			AppUsageRecord wifiRec = null;

			boolean updateGpsLoc = false;
			boolean updateWifiLoc = false;

			// The last element of each list is treated as that table's newest match.
			if(gpsRecordSet != null && gpsRecordSet.size() > 0)
			{
				gpsRec = gpsRecordSet.get(gpsRecordSet.size() - 1);
			}

			if(wifiRecordSet != null && wifiRecordSet.size() > 0)
			{
				wifiRec = wifiRecordSet.get(wifiRecordSet.size() - 1);
			}

			if(gpsRec != null && wifiRec != null)
			{
				// Only a strictly later GPS timestamp picks GPS, so a tie goes to Wi-Fi: GPS 1000
				// against Wi-Fi 1000 updates from Wi-Fi.
				if(gpsRec.getTimestamp() > wifiRec.getTimestamp())
				{
					updateGpsLoc = true;
				}
				else
					updateWifiLoc = true;
			}
			else if(gpsRec != null)
			{
				updateGpsLoc = true;
			}
			else if(wifiRec != null)
			{
				updateWifiLoc = true;
			}

			// At most one of the two flags is set, so each call writes the cache at most once.
			if(updateGpsLoc)
			{
				List<AppUsageRecord> locationCachedSet = db.getRecords(CampaignDatabase.TableName.ELocationCachedTbl, 0L, "");

				try
				{
					String data = gpsRec.getData();
					// Data that isn't valid JSON throws here; the inner catch skips the write, but
					// the event is still fired.
					JSONObject json = new JSONObject(data);

					if (locationCachedSet != null && locationCachedSet.size() > 0)
					{
						// Only the first cache row is overwritten, so the table acts as a single
						// slot; any extra rows stay as they are.
						AppUsageRecord rec = locationCachedSet.get(0);
						rec.setTableName(CampaignDatabase.TableName.ELocationCachedTbl.toString());
						rec.setTimestamp(gpsRec.getTimestamp());
						json.put("provider", "GPS");
						// Confidence is set to 1.0 for a matched location from either provider.
						json.put("conf", 1.0);
						rec.setData(json.toString());
						db.updateRecord(rec);
					}
					else
					{
						AppUsageRecord newRecord = new AppUsageRecord();
						newRecord.setTableName(CampaignDatabase.TableName.ELocationCachedTbl.toString());
						newRecord.setTimestamp(gpsRec.getTimestamp());
						json.put("provider", "GPS");
						json.put("conf", 1.0);
						newRecord.setData(json.toString());
						db.insertRecord(newRecord);
					}
				}
				catch (Exception e)
				{
				}
			}

			if(updateWifiLoc)
			{
				List<AppUsageRecord> locationCachedSet = db.getRecords(CampaignDatabase.TableName.ELocationCachedTbl, 0L, "");

				try
				{
					String data = wifiRec.getData();
					JSONObject json = new JSONObject(data);

					if (locationCachedSet != null && locationCachedSet.size() > 0)
					{
						AppUsageRecord rec = locationCachedSet.get(0);
						rec.setTableName(CampaignDatabase.TableName.ELocationCachedTbl.toString());
						rec.setTimestamp(wifiRec.getTimestamp());
						json.put("provider", "WIFI");
						json.put("conf", 1.0);
						rec.setData(json.toString());
						db.updateRecord(rec);
					}
					else
					{
						AppUsageRecord newRecord = new AppUsageRecord();
						newRecord.setTableName(CampaignDatabase.TableName.ELocationCachedTbl.toString());
						newRecord.setTimestamp(wifiRec.getTimestamp());
						json.put("provider", "WIFI");
						json.put("conf", 1.0);
						newRecord.setData(json.toString());
						db.insertRecord(newRecord);
					}
				}
				catch (Exception e)
				{
				}
			}
			gpsRecordSet.clear();
			wifiRecordSet.clear();

			// Fires even when both match tables were empty and nothing was written.
			sendEvent();
		}
		catch(Exception e)
		{}
	}

	public void sendEvent()
	{
		try
		{
			if(!Api.isApiServiceStopped)
				Api.getInstance().fireEvent("rulemgr_context_change_event", "rulemgr_context_change_type", SdkUtils.StorageConstants.VotingCategory.LOCATION.toString());
		}catch(Exception e){}

	}
}
