package velverix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import server.SdkBackend;
import server.StubServers;
import velverix.activitysdk.Api;
import velverix.activitysdk.SdkConfig;
import velverix.analytics.handler.AnalyticsHelper;
import velverix.analytics.handler.SessionTracker;
import velverix.context.counthandler.DataSyncReceiver;
import velverix.context.device.WifiScanTracker;
import velverix.context.rules.AppUsageRecord;
import velverix.context.rules.CampaignDatabase;
import velverix.context.ui.UIEeventsHandler;
import velverix.ruleengine.campaign.CampaignManager;
import velverix.ruleengine.campaign.RuleTriggerTask;
import velverix.ruleengine.pushmanager.PushRegistrar;
import velverix.util.job.JobManager;

/**
 * The app's process as a fresh start sees it. Robolectric keeps static fields from test to test, so the SDK's
 * per-process singletons (which hold the last test's Application) are dropped here; the stand-in servers run.
 */
public final class NewProcess {

    public static Application start() throws Exception {
        reset();
        StubServers.start();
        SdkBackend.reset();
        return RuntimeEnvironment.getApplication();
    }

    /** Drops the SDK's per-process state (tests call it when done, so that the next test starts clean too). */
    public static void reset() throws Exception {
        for (Class<?> c : new Class<?>[]{Api.class, CampaignDatabase.class, PushRegistrar.class, SessionTracker.class, JobManager.class}) {
            set(c, "instance", null);
        }
        set(AnalyticsHelper.class, "initialized", false);
        set(WifiScanTracker.class, "lastScanTime", 0L);
        for (String flag : new String[]{"getRequestRunning", "putRequestRunning"}) set(DataSyncReceiver.class, flag, false);
        for (String count : new String[]{"pendingPutRequests", "getNotRegisteredRetries", "putNotRegisteredRetries"}) set(DataSyncReceiver.class, count, 0);
        set(CampaignManager.class, "syncRunning", false);
        set(RuleTriggerTask.class, "isSyncing", false);
        WifiScanTracker.receiverRegistered = 0;
        AnalyticsHelper.activeHelper = null;
        AnalyticsHelper.lastPushCampaignId = "";
        UIEeventsHandler.isCmpgVisible = false;
        Api.deviceIdVal = "";
        Api.isApiServiceStopped = false;
    }

    /** Runs the main looper (where receivers and AsyncTask results land) until the condition holds, at most 20 s. */
    public static boolean until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return true;
    }

    /** {@link #until}, failing the test with what was awaited when it doesn't come. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        assertTrue("timed out: " + what, until(condition));
    }

    /** A field that the code keeps to itself: a static one (a running flag) when owner is a class, else the object's (a popup menu). */
    public static Object field(Object owner, String name) throws Exception {
        boolean isStatic = owner instanceof Class;
        Field f = (isStatic ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(isStatic ? null : owner);
    }

    /** Starts the SDK as the app does and waits until the backend has registered the device. */
    public static void startSdk(Application app, SdkConfig config) throws Exception {
        Api.startContext(app, config);
        // the registration stores its flag, then the user id the backend gave
        await("registered", () -> Api.isDeviceRegistered(app) && Api.getUserId(app).length() > 0);
    }

    /** No campaign pull, rule check or campaign pass is running. */
    public static boolean quiet() throws Exception {
        return !(Boolean) field(DataSyncReceiver.class, "getRequestRunning") && !(Boolean) field(RuleTriggerTask.class, "isSyncing")
                && !(Boolean) field(CampaignManager.class, "syncRunning");
    }

    /** Waits for the campaign pass that the trigger starts: each pass keeps a campaign history row. */
    public static boolean campaignPass(Application app, Runnable trigger) throws Exception {
        final CampaignDatabase db = CampaignDatabase.getInstance(app);
        await("no pass running", NewProcess::quiet);
        Thread.sleep(300);
        for (AppUsageRecord r : db.getRecords(CampaignDatabase.TableName.ECampaignHistoryTbl, 0L, "")) db.deleteRecord(r);
        trigger.run();
        return until(() -> !db.getRecords(CampaignDatabase.TableName.ECampaignHistoryTbl, 0L, "").isEmpty());
    }

    private static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
