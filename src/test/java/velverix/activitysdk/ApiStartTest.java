package velverix.activitysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import velverix.analytics.handler.AnalyticsHelper;
import velverix.analytics.handler.SessionReceiver;
import velverix.context.prefs.PreferenceStore;
import velverix.context.rules.CampaignDatabase;
import velverix.util.common.SdkUtils;

@RunWith(RobolectricTestRunner.class)
public class ApiStartTest {

    /**
     * startContext starts the service and the parts nothing else starts: the sync job, sessions on the app's
     * activities (expiring in the background), and the message bus to the campaign manager.
     */
    @Test
    public void startContextStartsTheSdk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkConfig config = new SdkConfig();
        config.setGcmSenderId("1234");
        Api.startContext(app, config);

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(Api.class.getName(), started.getComponent().getClassName());
        assertEquals("1234", Api.getSdkConfigInfo(app).getGcmSenderId());

        boolean syncJob = false;
        for (JobInfo job : app.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            syncJob |= "job_sync_tag".equals(job.getExtras().getString("velverix.job.tag"));
        }
        assertTrue("sync job scheduled", syncJob);

        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        assertNotNull("session begun on the activity", AnalyticsHelper.activeHelper);
        assertTrue(PreferenceStore.getString("sessionUniqueIDValue", app).length() > 0);

        // in the background past the session timeout, the session expires through SessionReceiver
        activity.pause();
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        Intent expiry = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(SessionReceiver.class.getName(), expiry.getComponent().getClassName());
        new SessionReceiver().onReceive(app, expiry);
        assertNull(AnalyticsHelper.activeHelper);
        assertEquals("", PreferenceStore.getString("sessionUniqueIDValue", app));

        Api.getInstance().fireEvent("votingmgr_already_voted", "votingmgr_voting_type",
                SdkUtils.StorageConstants.VotingCategory.TIME.toString());
        CampaignDatabase db = CampaignDatabase.getInstance(app);
        long end = System.currentTimeMillis() + 10000;
        while (db.getRecords(CampaignDatabase.TableName.ECampaignHistoryTbl, 0L, "").isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("campaign pass ran", 1, db.getRecords(CampaignDatabase.TableName.ECampaignHistoryTbl, 0L, "").size());
    }
}
