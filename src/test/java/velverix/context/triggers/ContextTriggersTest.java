package velverix.context.triggers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;

import java.util.Arrays;
import java.util.Collections;
import java.util.TimeZone;

import server.SdkBackend;
import velverix.NewProcess;
import velverix.activitysdk.Api;
import velverix.activitysdk.ContextSdk;
import velverix.activitysdk.SdkConfig;
import velverix.context.counthandler.TimeTickReceiver;
import velverix.context.rules.CampaignDatabase;
import velverix.util.context.location.LocationContext.LocationType;

@RunWith(RobolectricTestRunner.class)
public class ContextTriggersTest {

    @After
    public void end() throws Exception {
        NewProcess.reset();
    }

    private Application startSdk() throws Exception {
        Application app = NewProcess.start();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE);
        NewProcess.startSdk(app, new SdkConfig());
        assertTrue("pulled", NewProcess.until(() -> !SdkBackend.requests("getAppAndUserData").isEmpty()));
        return app;
    }

    /** Scans at office hours and at night tell office from home; each match becomes the location and re-checks campaigns. */
    @Test
    public void wifiScansTellHomeFromOffice() throws Exception {
        final Application app = startSdk();
        WifiManager wifi = app.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        TimeZone zone = TimeZone.getDefault();
        try {
            localHour(14);
            // two access points with the same signal level: both are kept
            shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("work", "0a:00:00:00:00:01", "", -50, 2412),
                    ShadowScanResult.newInstance("work 2", "0a:00:00:00:00:03", "", -50, 2412)));
            assertTrue(NewProcess.campaignPass(app, () -> {
                // the network comes up: the SDK asks for a scan, the system delivers its results
                Intent up = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                        ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
                app.sendBroadcast(up);
                scanDelivered(app);
            }));
            assertEquals(LocationType.OFFICE, new ContextSdk(app).getCurrentContext().getLocationType());
            assertEquals(2, CampaignDatabase.getInstance(app).getRecords(CampaignDatabase.TableName.EWifiScannedTbl, 0L, "").size());

            Thread.sleep(5100); // results closer than 5 s to the last are dropped
            localHour(23);
            shadowOf(wifi).setScanResults(Collections.singletonList(ShadowScanResult.newInstance("home", "0a:00:00:00:00:02", "", -40, 2412)));
            assertTrue(NewProcess.campaignPass(app, () -> {
                Api.getInstance().getConnectionManager().scheduleScan(); // as each sync tick does
                scanDelivered(app);
            }));
            assertEquals(LocationType.HOME, new ContextSdk(app).getCurrentContext().getLocationType());
            assertEquals("WIFI", new org.json.JSONObject(CampaignDatabase.getInstance(app)
                    .getRecords(CampaignDatabase.TableName.ELocationCachedTbl, 0L, "").get(0).getData()).getString("provider"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** The time alarm, an app install (interests from the installed apps), a tagged event and a custom variable each re-check campaigns. */
    @Test
    public void timeInterestsEventsAndVariablesRecheckCampaigns() throws Exception {
        final Application app = startSdk();
        assertTrue("time", NewProcess.campaignPass(app, () -> app.sendBroadcast(new Intent(app, TimeTickReceiver.class))));

        for (String pkg : new String[]{"com.asos.app", "com.rediff.android.shopping", "com.banggood.client", "com.snapdeal.main", "com.contextlogic.wish"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        assertTrue("interests", NewProcess.campaignPass(app, () -> app.sendBroadcast(
                new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:com.contextlogic.wish")))));
        JSONArray interests = new ContextSdk(app).getCurrentContext().getUserInterestData();
        assertTrue(interests.toString(), interests.toString().contains("Shopaholic"));

        assertTrue("events", NewProcess.campaignPass(app, () -> ContextSdk.tagEvent("Added_To_Cart", null, app)));
        assertTrue("variables", NewProcess.campaignPass(app, () -> ContextSdk.setCustomVariable("tier", "gold", app)));
    }

    /** Interests: an hour this week in a grocery app since removed, beside other apps, counts toward Grocery (and Shopper). */
    @Test
    public void heavyAppUseCountsTowardItsInterest() {
        java.util.HashMap<String, Integer> usageSeconds = new java.util.HashMap<>();
        usageSeconds.put("com.bigbasket.mobileapp", 3600);
        assertEquals("[Shopper, Grocery]", new velverix.jni.connector.InterestHandler().ProcessUserInfo(
                new java.util.ArrayList<>(Collections.singletonList("com.example.notes")), usageSeconds).toString());
    }

    private static void scanDelivered(Application app) {
        try {
            Thread.sleep(1300); // the SDK's scan starts a second after it is asked for
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The default time zone in which it is now the given hour. */
    private static void localHour(int hour) {
        int utcHour = (int) ((System.currentTimeMillis() / 3600000L) % 24);
        int offset = Math.floorMod(hour - utcHour + 12, 24) - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }
}
