package velverix.activitysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import velverix.NewProcess;
import velverix.context.rules.CampaignDatabase;
import velverix.util.common.SdkUtils;

@RunWith(RobolectricTestRunner.class)
public class ApiStartTest {

    @After
    public void end() throws Exception {
        NewProcess.reset();
    }

    /**
     * startContext starts the service and the parts nothing else starts: the sync job, and the message bus to the
     * campaign manager (sessions on the app's activities: SdkBackendTest).
     */
    @Test
    public void startContextStartsTheSdk() throws Exception {
        Application app = NewProcess.start();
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

        Api.getInstance().fireEvent("votingmgr_already_voted", "votingmgr_voting_type",
                SdkUtils.StorageConstants.VotingCategory.TIME.toString());
        CampaignDatabase db = CampaignDatabase.getInstance(app);
        NewProcess.until(() -> !db.getRecords(CampaignDatabase.TableName.ECampaignHistoryTbl, 0L, "").isEmpty());
        assertEquals("campaign pass ran", 1, db.getRecords(CampaignDatabase.TableName.ECampaignHistoryTbl, 0L, "").size());
    }
}
