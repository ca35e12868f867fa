package velverix.ruleengine.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import server.SdkBackend;
import velverix.NewProcess;
import velverix.activitysdk.ContextSdk;
import velverix.activitysdk.SdkConfig;
import velverix.context.counthandler.DataSyncReceiver;
import velverix.context.counthandler.TimeTickReceiver;
import velverix.context.ui.AppICENotifUI;
import velverix.context.ui.PushNotifier;
import velverix.context.ui.UIEeventsHandler;

/** Campaigns (S6), their answers (S7) and notification actions (S8), from a campaign given to the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class CampaignJobsTest {

    private static final long DAY = 24 * 3600 * 1000L;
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

    /** S6 push: the pulled campaign is posted as a notification with the backend's images; received and viewed reported. */
    @Test
    public void pushCampaignIsPosted() throws Exception {
        ContextSdk.setCustomVariable("price", "$4", app);
        start();
        SdkBackend.putFile("/img/icon.png", png());
        SdkBackend.putFile("/img/banner.png", png());
        String id = SdkBackend.addCampaign(campaign("PUSH", new JSONObject().put("nh", "Tea week").put("nd", "All teas <<price:cheap>>")
                .put("end", "Only until Sunday").put("ni", "/img/icon.png").put("eni", "/img/banner.png")));
        DataSyncReceiver.doCombineGetRequest(app);
        NewProcess.await("posted", () -> notifications().size() == 1);
        Notification n = notifications().get(0);
        assertEquals("Tea week", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("All teas $4", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull("large icon", n.getLargeIcon());
        assertEquals("android.app.Notification$BigPictureStyle", n.extras.getString(Notification.EXTRA_TEMPLATE));
        NewProcess.await("reported", () -> SdkBackend.events("Campaign_Viewed").size() == 1 && SdkBackend.events("Campaign_Received").size() >= 1);
        assertEquals(id, SdkBackend.events("Campaign_Viewed").get(0).getString("campid"));
        assertEquals(id, SdkBackend.events("Campaign_Received").get(0).getString("campid"));
    }

    /** S8: the notification's click opens its URL, its button its deep link (else the app) and reports the answer,
     *  its delete is tracked, and com.appice.campaignEvent reaches the app; AppICENotifUI does the click for a host. */
    @Test
    public void notificationActionsAreTrackedAndOpenTheirTarget() throws Exception {
        ComponentName host = new ComponentName(app, "com.selvenex.userapp.CampaignEventService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(host);
        shadowOf(app.getPackageManager()).addIntentFilterForService(host, new IntentFilter("com.appice.campaignEvent"));
        start();
        String id = SdkBackend.addCampaign(campaign("PUSH", new JSONObject().put("nh", "Tea week").put("nd", "20% off")
                .put("eurl", "https://shop.example/tea").put("et", "lp").put("cdata", "tea-week")
                .put("actions", new JSONArray().put(new JSONObject().put("nh", "Open cart").put("et", "dl").put("eurl", "selvenex://cart")))));
        DataSyncReceiver.doCombineGetRequest(app);
        NewProcess.await("posted", () -> notifications().size() == 1);
        Notification n = notifications().get(0);

        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://shop.example/tea", started(Intent.ACTION_VIEW).getDataString());
        JobInfo relayed = app.getSystemService(JobScheduler.class).getPendingJob(0);
        assertEquals(host, relayed.getService());
        assertEquals("https://shop.example/tea", relayed.getExtras().getString("url"));
        assertEquals("tea-week", relayed.getExtras().getString("cdata"));
        assertEquals("true", relayed.getExtras().getString("tap"));

        n.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no activity takes the deep link: the app opens", "com.jalvilix.domain.SplassView",
                started(Intent.ACTION_MAIN).getComponent().getClassName());
        NewProcess.await("button answer", () -> SdkBackend.answers().size() == 1);
        JSONObject answer = SdkBackend.answers().get(0);
        assertEquals(id, answer.getString("campid"));
        assertEquals("Open cart", answer.getJSONArray("response").getJSONObject(0).getString("value"));
        assertEquals(2001, answer.getJSONArray("response").getJSONObject(0).getInt("qid"));

        n.deleteIntent.send();
        Robolectric.buildActivity(AppICENotifUI.class, new Intent(app, AppICENotifUI.class).putExtra("camp_id", id)
                .putExtra("eurl", "https://shop.example/cart").putExtra("et", "lp")).setup();
        assertEquals("https://shop.example/cart", started(Intent.ACTION_VIEW).getDataString());
        NewProcess.await("tracked", () -> SdkBackend.events("Campaign_Clicked").size() == 3 && SdkBackend.events("Campaign_Deleted").size() == 1);
        assertEquals(id, SdkBackend.events("Campaign_Deleted").get(0).getString("campid"));

        // posted through showNotification, the notification's click and delete carry the campaign id as well
        new PushNotifier().showNotification(app, id, new JSONObject().put("nh", "Tea time").toString(), "Tea time", 1);
        NewProcess.await("posted", () -> notifications().stream().anyMatch(m -> "Tea time".equals(m.extras.getString(Notification.EXTRA_TITLE))));
        for (Notification m : notifications()) {
            if ("Tea time".equals(m.extras.getString(Notification.EXTRA_TITLE))) {
                assertEquals(id, shadowOf(m.contentIntent).getSavedIntent().getStringExtra("i"));
                assertEquals(id, shadowOf(m.deleteIntent).getSavedIntent().getStringExtra("i"));
            }
        }
    }

    /** S6 in-app: a full-screen campaign is shown while the app is in front; its button opens the target and is tracked. */
    @Test
    public void inAppCampaignIsShownAndOpensItsTarget() throws Exception {
        start();
        String id = SdkBackend.addCampaign(campaign("IN-APP", new JSONObject().put("mode", "Fullscreen").put("nh", "Tea week")
                .put("nd", "All teas 20% off").put("at", "Shop now").put("eurl", "https://shop.example/tea").put("et", "lp")));
        UIEeventsHandler screen = shown(id);
        assertEquals("Tea week", text(screen, "headerTitle"));
        assertEquals("Shop now", text(screen, "actionButton"));
        screen.findViewById(viewId("actionButton")).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("https://shop.example/tea", started(Intent.ACTION_VIEW).getDataString());
        NewProcess.await("tracked", () -> SdkBackend.events("Campaign_Clicked").size() == 1 && SdkBackend.events("Campaign_Viewed").size() == 1);
        assertEquals(id, SdkBackend.events("Campaign_Clicked").get(0).getString("campid"));
    }

    /** S7: a rating given on the rating screen reaches the backend (bulkResponse) with the click. */
    @Test
    public void ratingReachesTheBackend() throws Exception {
        start();
        String id = SdkBackend.addCampaign(campaign("RATING", new JSONObject().put("q", "How do you like the shop?")
                .put("m", "Thanks!").put("at", "Rate")));
        UIEeventsHandler screen = shown(id);
        assertEquals("How do you like the shop?", text(screen, "headerTitle"));
        screen.findViewById(viewId("button5")).performClick(); // then lowered to four stars
        screen.findViewById(viewId("button4")).performClick();
        assertEquals("liked it", text(screen, "headerRateTxt"));
        screen.findViewById(viewId("actionButton")).performClick();
        NewProcess.await("answer", () -> SdkBackend.answers().size() == 1);
        JSONObject answer = SdkBackend.answers().get(0);
        assertEquals(id, answer.getString("campid"));
        assertEquals("4", answer.getJSONArray("response").getJSONObject(0).getString("value"));
        assertEquals(1000, answer.getJSONArray("response").getJSONObject(0).getInt("qid"));
        NewProcess.await("click", () -> SdkBackend.events("Campaign_Clicked").size() == 1);
    }

    /** S7: a survey answer reaches the backend with its question (kept and resent while the backend is down: SdkBackendTest). */
    @Test
    public void surveyAnswerReachesTheBackend() throws Exception {
        start();
        String id = SdkBackend.addCampaign(campaign("SURVEY", new JSONObject().put("q", new JSONArray().put(new JSONObject()
                .put("qt", "How fast was the delivery?").put("t", "radiobuttonchoice").put("oo", false).put("st", "")
                .put("qo", new JSONArray().put(new JSONObject().put("ot", "Fast")).put(new JSONObject().put("ot", "Slow")))))));
        UIEeventsHandler screen = shown(id);
        shadowOf(Looper.getMainLooper()).idle();
        find(screen.getWindow().getDecorView(), "Slow").performClick();
        screen.findViewById(viewId("actionButton")).performClick();
        NewProcess.await("answer", () -> SdkBackend.answers().size() == 1);
        JSONObject answer = SdkBackend.answers().get(0);
        assertEquals(id, answer.getString("campid"));
        assertEquals("How fast was the delivery?", answer.getJSONArray("response").getJSONObject(0).getString("qid"));
        assertEquals("Slow", answer.getJSONArray("response").getJSONObject(0).getString("value"));
    }

    /** The rules: a campaign out of its dates, over its display limit or for another audience is not shown, one with no
     *  end date or a wait since its start is; the TimeTickReceiver alarm that its short interval sets re-checks the push campaigns. */
    @Test
    public void rulesDecideWhatShows() throws Exception {
        start();
        ContextSdk.setCustomVariable("plan", "silver", app);
        awaitQuiet();
        long now = System.currentTimeMillis();
        SdkBackend.addCampaign(campaign("PUSH", new JSONObject().put("nh", "once")).put("fre", new JSONObject().put("show", "1")));
        SdkBackend.addCampaign(campaign("PUSH", new JSONObject().put("nh", "every second"))
                .put("fre", new JSONObject().put("show", "always").put("interval", 1).put("iUnit", "ss")));
        SdkBackend.addCampaign(campaign("PUSH", new JSONObject().put("nh", "last week")).put("sd", now - 9 * DAY).put("ed", now - 2 * DAY));
        SdkBackend.addCampaign(campaign("PUSH", new JSONObject().put("nh", "next week")).put("sd", now + 2 * DAY).put("ed", now + 9 * DAY));
        SdkBackend.addCampaign(campaign("PUSH", new JSONObject().put("nh", "gold plan")).put("aud", new JSONObject()
                .put("who", new JSONArray().put(new JSONObject().put("operand", "_custom_plan").put("operator", "eq")
                        .put("category", "Custom Vars").put("value", "gold")))));
        // started yesterday, no end date, for whoever has gone a minute without the event since the start
        SdkBackend.addCampaign(campaign("PUSH", new JSONObject().put("nh", "since start")).put("sd", now - DAY)
                .put("fre", new JSONObject().put("show", "1")).put("aud", new JSONObject().put("what", new JSONArray().put(new JSONObject()
                        .put("operand", "Tea_Bought").put("operator", "eq").put("value", false).put("process", true)
                        .put("since", new JSONObject().put("time", 60))))));
        DataSyncReceiver.doCombineGetRequest(app);
        NewProcess.await("first pass", () -> notifications().size() == 3);
        awaitQuiet();
        assertEquals("[every second, once, since start]", titles());

        Thread.sleep(1100);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm tick = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (TimeTickReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()))
                tick = alarm;
        }
        assertNotNull("time tick alarm set", tick);
        assertEquals(1000, tick.interval);
        alarms.fireAlarm(tick);
        NewProcess.await("second pass", () -> notifications().size() == 4);
        awaitQuiet();
        assertEquals("[every second, every second, once, since start]", titles());
    }

    // ---- helpers ----

    /** Starts the SDK as the app does, with the app in front, and waits until its start-up calls are done. */
    private void start() throws Exception {
        NewProcess.startSdk(app, new SdkConfig());
        Robolectric.buildActivity(Activity.class).setup();
        awaitQuiet();
    }

    private void awaitQuiet() throws Exception {
        NewProcess.await("quiet", NewProcess::quiet);
    }

    private static JSONObject campaign(String type, JSONObject data) throws Exception {
        return new JSONObject().put("t", type).put("allweek", true).put("allday", true).put("data", data);
    }

    /** Pulls the campaigns and opens the campaign screen that the SDK starts for the given campaign. */
    private UIEeventsHandler shown(String id) throws Exception {
        DataSyncReceiver.doCombineGetRequest(app);
        Intent[] screen = new Intent[1];
        NewProcess.await("screen started", () -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && UIEeventsHandler.class.getName().equals(next.getComponent().getClassName()))
                screen[0] = next;
            return screen[0] != null;
        });
        assertEquals(id, screen[0].getStringExtra("cmpid"));
        return Robolectric.buildActivity(UIEeventsHandler.class, screen[0]).setup().get();
    }

    /** The next started activity with this action (others started before it are passed over). */
    private Intent started(String action) {
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            if (action.equals(next.getAction()))
                return next;
        }
        fail("no activity started with " + action);
        return null;
    }

    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private String titles() {
        List<String> titles = new ArrayList<>();
        for (Notification n : notifications()) titles.add(n.extras.getString(Notification.EXTRA_TITLE));
        java.util.Collections.sort(titles);
        return titles.toString();
    }

    private int viewId(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private String text(Activity activity, String name) {
        return ((android.widget.TextView) activity.findViewById(viewId(name))).getText().toString().trim();
    }

    private static View find(View view, String text) {
        if (view instanceof RadioButton && text.equals(((RadioButton) view).getText().toString()))
            return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
