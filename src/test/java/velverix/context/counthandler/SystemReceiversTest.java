package velverix.context.counthandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import server.SdkBackend;
import velverix.NewProcess;
import velverix.activitysdk.Api;
import velverix.activitysdk.ContextSdk;
import velverix.activitysdk.SdkConfig;
import velverix.analytics.handler.InstallReferralHandler;
import velverix.analytics.handler.PackageEventReceiver;
import velverix.context.prefs.PreferenceStore;
import velverix.context.rules.CampaignDatabase;

@RunWith(RobolectricTestRunner.class)
public class SystemReceiversTest {

    @After
    public void end() throws Exception {
        NewProcess.reset();
    }

    /** Installs and removals are recorded and pull the campaigns; feedback campaigns give the form or its alarm. */
    @Test
    public void appInstallsAndFeedbackForm() throws Exception {
        final Application app = NewProcess.start();
        long now = System.currentTimeMillis();
        SdkBackend.addCampaign(new JSONObject().put("t", "FEEDBACK").put("tid", "next").put("sd", now + 3600000).put("ed", now + 7200000));
        NewProcess.startSdk(app, new SdkConfig());
        final CampaignDatabase db = CampaignDatabase.getInstance(app);
        assertTrue(NewProcess.until(() -> !db.getRecords(CampaignDatabase.TableName.EAppFeedbackCmpTbl, 0L, "").isEmpty()));
        // the SDK runs this after each campaign pull on Android 4.4 and older
        PackageEventReceiver.checkAndSchedule(app);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(now + 3600000, alarm.triggerAtTime);
        assertEquals(DataBackupReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        final String cid = SdkBackend.addCampaign(new JSONObject().put("t", "FEEDBACK").put("tid", "now").put("sd", now - 3600000).put("ed", now + 3600000));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.maps")));
        assertTrue(NewProcess.until(() -> db.getRecords(CampaignDatabase.TableName.EAppFeedbackCmpTbl, 0L, "").stream().anyMatch(r -> r.getData().contains(cid))));
        assertEquals(1, db.query("package = ? AND event_type = ?", new String[]{"com.example.maps", "install"}, null).size());
        PackageEventReceiver.checkAndSchedule(app);
        String form = PreferenceStore.getString("feedbackFormUrl", app);
        assertTrue(form, form.startsWith("https://feedback.example/feedbackform?") && form.contains("&tid=now&did=" + Api.getDeviceId(app) + "&cid=" + cid));

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.maps")));
        assertTrue(NewProcess.until(() -> db.query("package = ? AND event_type = ?", new String[]{"com.example.maps", "remove"}, null).size() == 1));
    }

    public static class OtherReferrerReceiver extends BroadcastReceiver {
        static Intent received;

        @Override
        public void onReceive(Context context, Intent intent) {
            received = intent;
        }
    }

    /** The store's referrer is kept (with the click id as child id) and handed to the app's other referrer receivers. */
    @Test
    public void installReferrerStoredAndPassedOn() throws Exception {
        Application app = NewProcess.start();
        ComponentName other = new ComponentName(app, OtherReferrerReceiver.class);
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(other);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(other, new IntentFilter("com.android.vending.INSTALL_REFERRER"));
        Intent referral = new Intent("com.android.vending.INSTALL_REFERRER").setClass(app, InstallReferralHandler.class)
                .putExtra("referrer", "utm_source=news&clickId=c42");
        app.sendBroadcast(referral);
        NewProcess.until(() -> true);
        assertEquals("utm_source=news&clickId=c42", ContextSdk.getReferrer(app));
        assertEquals("c42", ContextSdk.getChildId(app));
        assertEquals("utm_source=news&clickId=c42", OtherReferrerReceiver.received.getStringExtra("referrer"));
    }

    /** After a reboot the SDK starts again with the config the app gave it. */
    @Test
    public void bootStartsTheSdkAgain() throws Exception {
        Application app = NewProcess.start();
        SdkConfig config = new SdkConfig();
        config.setGcmSenderId("5678");
        config.setRuleEngineEventStateAllowed(false);
        NewProcess.startSdk(app, config);
        NewProcess.reset(); // the device restarts: a new process
        assertEquals(null, Api.getInstance());
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, DeviceBootReceiver.class));
        NewProcess.until(() -> true);
        assertNotNull(Api.getInstance());
        assertEquals(Api.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("5678", ContextSdk.getGCMSenderId(app));
        assertEquals(false, Api.getSdkConfigInfo(app).getRuleEngineEventAllowedState());
    }
}
