package velverix.activitysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Collections;

import server.SdkBackend;
import velverix.NewProcess;
import velverix.analytics.handler.AnalyticsHelper;
import velverix.analytics.handler.EventSender;
import velverix.analytics.handler.SessionReceiver;
import velverix.context.counthandler.DataSyncReceiver;
import velverix.context.prefs.PreferenceStore;
import velverix.context.rules.CampaignDatabase;
import velverix.context.rules.CampaignDatabase.TableName;
import velverix.ruleengine.campaign.ButtonActionTask;
import velverix.util.common.SdkUtils.CampaignTypes.CampaignType;
import velverix.util.job.JobRunnerService;

/** The SDK's jobs with its backend, each from where the program starts it, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class SdkBackendTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = NewProcess.start();
    }

    /** The SDK's singletons outlive a test in this JVM; each test starts it afresh, as a new process would, and leaves none. */
    @After
    public void end() throws Exception {
        NewProcess.reset();
    }

    /** Tagged and tracked events reach the backend with their data. */
    @Test
    public void eventsReachTheBackend() throws Exception {
        NewProcess.startSdk(app, new SdkConfig());
        ContextSdk.tagEvent("cart_add", Collections.singletonMap("item", "tea"), app);
        EventSender.trackEvent("checkout", "basket", 2);
        NewProcess.await("events received", () -> SdkBackend.events("cart_add").size() == 1 && SdkBackend.events("checkout").size() == 1);
        JSONObject cart = SdkBackend.events("cart_add").get(0);
        assertEquals("tea", cart.getJSONObject("segmentation").getString("item"));
        assertEquals(Api.getDeviceId(app), cart.getString("device_id"));
        assertEquals("basket", SdkBackend.events("checkout").get(0).getString("appid"));
    }

    /** A session begins with the app's activity and, after the timeout in the background, ends with its duration. */
    @Test
    public void sessionStartsAndExpires() throws Exception {
        NewProcess.startSdk(app, new SdkConfig());
        ContextSdk.setSessionTimeout(0, app);
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        assertNotNull("session begun on the activity", AnalyticsHelper.activeHelper);
        String sid = PreferenceStore.getString("sessionUniqueIDValue", app);
        assertTrue(sid.length() > 0);
        Thread.sleep(1000); // a second in the foreground
        activity.pause();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (SessionReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()))
                alarms.fireAlarm(alarm);
        }
        NewProcess.await("session ended", () -> session(sid) != null && session(sid).has("end"));
        JSONObject session = session(sid);
        assertEquals(Api.getDeviceId(app), session.getString("device_id"));
        // each second in the foreground counted once: the duration is the span from start to end (timeout 0), within a second
        assertTrue(session.getLong("duration") >= 1);
        assertEquals(session.getLong("end") - session.getLong("start"), session.getLong("duration"), 1.0);
        assertNull(AnalyticsHelper.activeHelper);
        assertEquals("", PreferenceStore.getString("sessionUniqueIDValue", app));
    }

    /**
     * The scheduled sync job, started by the platform in a process where the app has not run, pulls profile,
     * competing apps, campaigns and transactional campaigns, and puts app and device data.
     */
    @Test
    public void syncJobPullsAndPuts() throws Exception {
        NewProcess.startSdk(app, new SdkConfig());
        NewProcess.await("pull at start", () -> SdkBackend.requests("getAppAndUserData").size() == 1 && done("getRequestRunning"));
        String did = Api.getDeviceId(app);
        SdkBackend.setProfile(did, new JSONObject().put("gender", "F").put("pushInterval", 10).put("delaySInterval", 30));
        SdkBackend.setCompetingApps(new JSONArray().put("com.example.othershop"));
        String inApp = SdkBackend.addCampaign(new JSONObject().put("t", "IN-APP").put("data", new JSONObject().put("mode", "mini")));
        SdkBackend.addTransactionalCampaign(new JSONObject().put("t", "PUSH").put("st", System.currentTimeMillis() + 60000)
                .put("data", new JSONObject().put("nh", "Your order").put("nd", "is on its way")));
        // the periodic job comes 15 minutes on, when the profile is due again
        PreferenceStore.putLong("appLastDataDownloadTime", System.currentTimeMillis() - 15 * 60000, app);
        NewProcess.reset();
        runSyncJob();
        CampaignDatabase db = CampaignDatabase.getInstance(app);
        NewProcess.await("pulled and put", () -> !db.getRecords(TableName.EAppInAppCmpTbl, 0L, "").isEmpty()
                && !db.getRecords(TableName.EUserProfileTbl, 0L, "").isEmpty()
                && SdkBackend.device(did).getJSONObject("appData").has("pkg")
                && !shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        assertEquals(inApp, new JSONObject(db.getRecords(TableName.EAppInAppCmpTbl, 0L, "").get(0).getData()).getString("_id"));
        assertEquals("F", new JSONObject(db.getRecords(TableName.EUserProfileTbl, 0L, "").get(0).getData()).getString("gender"));
        assertEquals(10 * 60000, PreferenceStore.getLong("pushGlobalDiffTime", app));
        assertEquals(30000, PreferenceStore.getLong("delaySessionInterval", app));
        assertEquals("[\"com.example.othershop\"]", PreferenceStore.getString("competingAppLastRecv", app));
        assertEquals(app.getPackageName(), SdkBackend.device(did).getJSONObject("appData").getString("pkg"));
        assertEquals("Android", SdkBackend.device(did).getJSONObject("deviceData").getString("platform"));
    }

    /** At start the first sync is set ten seconds on and the periodic one replaces the last start's. */
    @Test
    public void syncJobsSetAtStart() throws Exception {
        NewProcess.startSdk(app, new SdkConfig());
        NewProcess.reset();
        NewProcess.startSdk(app, new SdkConfig()); // the app started again in a new process
        NewProcess.await("jobs set", () -> syncJobs("exact").size() == 2);
        assertEquals(1, syncJobs("periodic").size());
        assertEquals(10000, syncJobs("exact").get(0).getMinLatencyMillis());
    }

    /** A pull that brings no new campaign keeps the stored ones and the last pull time. */
    @Test
    public void pullWithNoCampaignsKeepsWhatIsStored() throws Exception {
        NewProcess.startSdk(app, new SdkConfig());
        NewProcess.await("pull at start", () -> SdkBackend.requests("getAppAndUserData").size() == 1 && done("getRequestRunning"));
        SdkBackend.addCampaign(new JSONObject().put("t", "IN-APP").put("data", new JSONObject().put("mode", "mini")));
        CampaignDatabase db = CampaignDatabase.getInstance(app);
        DataSyncReceiver.doCombineGetRequest(app);
        NewProcess.await("campaign pulled", () -> db.getRecords(TableName.EAppInAppCmpTbl, 0L, "").size() == 1 && done("getRequestRunning"));
        long pullTime = PreferenceStore.getLong("lastCampaignPullTime", app);
        DataSyncReceiver.doCombineGetRequest(app);
        NewProcess.await("empty pull", () -> SdkBackend.requests("getAppAndUserData").size() == 3 && done("getRequestRunning"));
        JSONObject asked = SdkBackend.requests("getAppAndUserData").get(2).getJSONObject("params");
        assertEquals(pullTime, asked.getLong("lastPullTime"));
        assertEquals(1, db.getRecords(TableName.EAppInAppCmpTbl, 0L, "").size());
        assertEquals(pullTime, PreferenceStore.getLong("lastCampaignPullTime", app));
    }

    /** A put with nothing changed sends nothing; the next change is sent alone. */
    @Test
    public void putWithNothingChangedSendsNothing() throws Exception {
        NewProcess.startSdk(app, new SdkConfig());
        DataSyncReceiver.doCombinePutRequest(app);
        NewProcess.await("first put", () -> SdkBackend.requests("putAppAndUserData").size() == 1 && done("putRequestRunning"));
        DataSyncReceiver.doCombinePutRequest(app);
        NewProcess.await("unchanged put done", () -> done("putRequestRunning"));
        ContextSdk.setCustomVariable("plan", "gold", app);
        NewProcess.await("change put", () -> SdkBackend.requests("putAppAndUserData").size() == 2);
        JSONObject params = SdkBackend.requests("putAppAndUserData").get(1).getJSONObject("params");
        assertEquals("{\"plan\":\"gold\"}", params.getJSONObject("deviceData").toString());
        assertFalse(params.has("appData"));
    }

    /** ContextSdk's public calls are kept on the device and reach the backend under the app's own device id. */
    @Test
    public void customDataReachesTheBackend() throws Exception {
        NewProcess.startSdk(app, new SdkConfig());
        String oldId = Api.getDeviceId(app);
        String userId = Api.getUserId(app);
        ContextSdk.setDeviceId(app, "shop-user-42");
        NewProcess.await("device id moved", () -> SdkBackend.device("shop-user-42") != null);
        ContextSdk.setCustomVariable("plan", "gold", app);
        // that put done here too: setUser below asks for the user info to be put, and a put that ends after it would mark it sent
        NewProcess.await("variable put", () -> SdkBackend.device("shop-user-42").getJSONObject("deviceData").has("plan") && done("putRequestRunning"));
        // the user goes with the daily put of the token: a day later
        PreferenceStore.putLong("lastGCMRegisterTime", PreferenceStore.getLong("lastGCMRegisterTime", app) - 86400, app);
        User user = new User();
        user.setName("Asha");
        user.setEmail("asha@example.com");
        ContextSdk.setUser(user, app);
        ContextSdk.setAlias("asha", app);
        ContextSdk.setAsTestDevice(true, app);
        ContextSdk.setSessionTimeout(5, app);
        NewProcess.await("data put", () -> {
            JSONObject data = SdkBackend.device("shop-user-42").getJSONObject("deviceData");
            return data.has("_alias") && data.has("_test_device") && SdkBackend.device("shop-user-42").has("userinfo");
        });
        JSONObject device = SdkBackend.device("shop-user-42");
        assertNull(SdkBackend.device(oldId));
        assertEquals(userId, device.getString("user_id"));
        assertEquals("gold", device.getJSONObject("deviceData").getString("plan"));
        assertEquals("asha", device.getJSONObject("deviceData").getString("_alias"));
        assertTrue(device.getJSONObject("deviceData").getBoolean("_test_device"));
        assertEquals("Asha", device.getJSONObject("userinfo").getString("n"));
        assertEquals(5, ContextSdk.getSessionTimeout(app));
        assertEquals("asha@example.com", ContextSdk.getUser(app).getEmail());
    }

    /** A saved exception is reported as an event. */
    @Test
    public void savedExceptionIsReported() throws Exception {
        NewProcess.startSdk(app, new SdkConfig());
        ContextSdk.saveManagedException(new IllegalStateException("basket lost"), Thread.currentThread());
        NewProcess.await("crash received", () -> SdkBackend.events("App_Crash").size() == 1);
        JSONObject crash = SdkBackend.events("App_Crash").get(0).getJSONObject("segmentation");
        assertEquals("managed", crash.getString("kind"));
        assertTrue(crash.getString("exception").contains("basket lost"));
    }

    /** While the backend can't be reached, events and campaign answers are kept; later they are sent. */
    @Test
    public void backendDownThenBack() throws Exception {
        NewProcess.startSdk(app, new SdkConfig());
        SdkBackend.setDown(true);
        EventSender.trackEvent("wishlist", "shoes", 1);
        new ButtonActionTask(app, new ArrayList<>(Collections.singletonList("c7")), CampaignType.CmpTypeRating, "4")
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        CampaignDatabase db = CampaignDatabase.getInstance(app);
        NewProcess.await("answer cached, event tried", () -> db.getRecords(TableName.ECachedApiCallsTbl, 0L, "").size() == 1
                && SdkBackend.requests("/i/V1/events").toString().contains("wishlist"));
        assertTrue(SdkBackend.events("wishlist").isEmpty());
        SdkBackend.setDown(false);
        runSyncJob();
        EventSender.trackEvent("wishlist", "bag", 1);
        NewProcess.await("sent later", () -> SdkBackend.answers().size() == 1 && SdkBackend.events("wishlist").size() == 2);
        JSONObject answer = SdkBackend.answers().get(0);
        assertEquals("c7", answer.getString("campid"));
        assertEquals("4", answer.getJSONArray("response").getJSONObject(0).getString("value"));
        assertEquals("shoes", SdkBackend.events("wishlist").get(0).getString("appid"));
        JSONObject replay = SdkBackend.requests("bulkResponse").get(1);
        assertEquals("GET", replay.getString("method"));
        assertEquals(Api.getAndroidId(app), replay.getJSONObject("params").optString("android_id"));
        NewProcess.await("cache emptied", () -> db.getRecords(TableName.ECachedApiCallsTbl, 0L, "").isEmpty());
    }

    /** Runs the sync job the SDK scheduled, as the platform's JobScheduler would: it starts JobRunnerService. */
    private void runSyncJob() throws Exception {
        for (JobInfo job : app.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            if ("job_sync_tag".equals(job.getExtras().getString("velverix.job.tag"))) {
                JobRunnerService service = Robolectric.setupService(JobRunnerService.class);
                service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0,
                        false, false, false, null, null, null));
                NewProcess.await("sync job finished", () -> shadowOf(service).getIsJobFinished());
                return;
            }
        }
        fail("no sync job scheduled");
    }

    private ArrayList<JobInfo> syncJobs(String kind) {
        ArrayList<JobInfo> jobs = new ArrayList<>();
        for (JobInfo job : app.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            if (kind.equals(job.getExtras().getString("job"))) jobs.add(job);
        }
        return jobs;
    }

    private static JSONObject session(String sid) {
        for (JSONObject s : SdkBackend.sessions()) if (s.optString("sid").equals(sid)) return s;
        return null;
    }

    /** DataSyncReceiver's pull or put (by its running flag) has finished. */
    private static boolean done(String runningFlag) throws Exception {
        return !(Boolean) NewProcess.field(DataSyncReceiver.class, runningFlag);
    }
}
