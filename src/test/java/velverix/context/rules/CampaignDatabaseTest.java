package velverix.context.rules;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import velverix.activitysdk.ContextSdk;
import velverix.context.prefs.PreferenceStore;
import velverix.context.triggers.LocationNotifier;
import velverix.ruleengine.campaign.RuleTriggerTask;
import velverix.util.context.location.LocationContext;

@RunWith(RobolectricTestRunner.class)
public class CampaignDatabaseTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final CampaignDatabase db = CampaignDatabase.getInstance(app);

    private static String id(AppUsageRecord record) throws Exception {
        return new JSONObject(record.getData()).getString("_id");
    }

    /** Pulled campaigns land in their type's table, are stored once, and a "d" entry deletes its campaign. */
    @Test
    public void campaignsStoredByTypeOnceAndDeletedOnRequest() throws Exception {
        AppUsageRecord history = new AppUsageRecord();
        history.setTableName(CampaignDatabase.TableName.ECampaignHistoryTbl.toString());
        history.setData("");
        db.insertRecord(history);

        RuleTriggerTask task = new RuleTriggerTask(null, app);
        String pulled = "[{\"_id\":\"p1\",\"t\":\"PUSH\",\"st\":5,\"d\":false},"
                + "{\"_id\":\"i1\",\"t\":\"IN-APP\",\"st\":7,\"d\":false}]";
        task.processCampaigns(pulled);
        task.processCampaigns(pulled);

        List<AppUsageRecord> push = db.getRecords(CampaignDatabase.TableName.EAppPushCmpTbl, 0L, "");
        assertEquals(1, push.size());
        assertEquals("p1", id(push.get(0)));
        assertEquals("i1", id(db.getRecords(CampaignDatabase.TableName.EAppInAppCmpTbl, 0L, "").get(0)));
        assertEquals("campaign rows only", 2, db.getAllRecords().size());
        assertEquals(7L, PreferenceStore.getLong("lastCampaignPullTime", app));

        task.processCampaigns("[{\"_id\":\"p1\",\"t\":\"PUSH\",\"d\":true}]");
        assertEquals(0, db.getRecords(CampaignDatabase.TableName.EAppPushCmpTbl, 0L, "").size());
        assertEquals(1, db.getAllRecords().size());
        assertEquals(1, db.getRecords(CampaignDatabase.TableName.ECampaignHistoryTbl, 0L, "").size());
    }

    /** The newest Wi-Fi place match becomes the one cached location (updated in place) that the context reads. */
    @Test
    public void wifiMatchUpdatesTheCachedLocation() throws Exception {
        LocationNotifier notifier = new LocationNotifier(app);
        for (String type : new String[] {"office", "home"}) {
            AppUsageRecord match = new AppUsageRecord();
            match.setTableName(CampaignDatabase.TableName.EWifiMatchedTbl.toString());
            match.setTimestamp(System.currentTimeMillis() / 1000);
            match.setData(new JSONObject().put("type", type).toString());
            db.insertRecord(match);
            notifier.syncLocationCache();
        }

        List<AppUsageRecord> cached = db.getRecords(CampaignDatabase.TableName.ELocationCachedTbl, 0L, "");
        assertEquals(1, cached.size());
        assertEquals("WIFI", new JSONObject(cached.get(0).getData()).getString("provider"));
        assertEquals(LocationContext.LocationType.HOME, new ContextSdk(app).getCurrentContext().getLocationType());
    }

    /** WifiScanTracker's scan rows: looked up by column, counted, and purged by its raw SQL on the table code. */
    @Test
    public void wifiScanRowsQueriedUpdatedAndPurged() {
        long dayStart = 1000;
        for (String bssid : new String[] {"aa", "bb"}) {
            AppUsageRecord scan = new AppUsageRecord();
            scan.setTableName(CampaignDatabase.TableName.EWifiScannedTbl.toString());
            scan.setPackage(bssid);
            scan.setSlot(1);
            scan.setCount(1);
            scan.setTimestamp(bssid.equals("aa") ? dayStart : dayStart * 100);
            db.insertRecord(scan);
        }
        String name = CampaignDatabase.TableName.EWifiScannedTbl.toString();
        AppUsageRecord aa = db.query("name = ? AND package = ? AND timestamp_epoch = ? AND first = ? ",
                new String[] {name, "aa", dayStart + "", "1"}, null).get(0);
        aa.setCount(aa.getCount() + 2);
        db.updateRecord(aa);
        assertEquals("aa", db.query("name = ? AND first = ? ", new String[] {name, "1"}, "counts DESC").get(0).getPackage());

        db.execute("DELETE FROM currentappdata WHERE " + UsageColumns.colNames[7] + " <= " + dayStart
                + " AND " + UsageColumns.colNames[1] + " = " + CampaignDatabase.TableName.EWifiScannedTbl.toString());
        List<AppUsageRecord> left = db.getRecords(CampaignDatabase.TableName.EWifiScannedTbl, 0L, "");
        assertEquals(1, left.size());
        assertEquals("bb", left.get(0).getPackage());
        db.deleteRecord(left.get(0));
        assertEquals(0, db.getRecords(CampaignDatabase.TableName.EWifiScannedTbl, 0L, "").size());
    }
}
