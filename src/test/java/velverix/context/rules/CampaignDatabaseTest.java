package velverix.context.rules;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import velverix.context.prefs.PreferenceStore;
import velverix.ruleengine.campaign.RuleTriggerTask;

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
}
