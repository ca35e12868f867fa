package velverix.analytics.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import server.SdkBackend;
import velverix.NewProcess;
import velverix.activitysdk.ContextSdk;
import velverix.activitysdk.SdkConfig;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    @After
    public void end() throws Exception {
        NewProcess.reset();
    }

    /**
     * A session asks Play services' fused provider for a location; this machine has no Play services, so none comes
     * and events go without one. The location the provider would hand over goes with the next events.
     */
    @Test
    public void sessionRequestsLocationAndEventsCarryIt() throws Exception {
        final Application app = NewProcess.start();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        NewProcess.startSdk(app, new SdkConfig());
        Robolectric.buildActivity(Activity.class).setup();
        GoogleApiClient client = (GoogleApiClient) NewProcess.field(LocationHelper.class, "apiClient");
        assertNotNull("location requested", client);
        assertFalse(client.isConnected());

        ContextSdk.tagEvent("Opened_Menu", null, app);
        assertTrue(NewProcess.until(() -> !SdkBackend.events("Opened_Menu").isEmpty()));
        assertFalse(SdkBackend.events("Opened_Menu").get(0).has("location"));

        Location fix = new Location("fused");
        fix.setLatitude(12.97);
        fix.setLongitude(77.59);
        fix.setTime(System.currentTimeMillis());
        ((LocationListener) NewProcess.field(LocationHelper.class, "locationListener")).onLocationChanged(fix);
        ContextSdk.tagEvent("Viewed_Store", null, app);
        assertTrue(NewProcess.until(() -> !SdkBackend.events("Viewed_Store").isEmpty()));
        assertEquals(12.97, SdkBackend.events("Viewed_Store").get(0).getJSONObject("location").getDouble("Lat"), 1e-9);
    }
}
