package velverix.ruleengine.pushmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.iid.InstanceID;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;

import server.SdkBackend;
import velverix.NewProcess;
import velverix.activitysdk.Api;
import velverix.activitysdk.ContextSdk;
import velverix.activitysdk.SdkConfig;
import velverix.context.counthandler.DataSyncReceiver;
import velverix.context.prefs.PreferenceStore;
import velverix.util.common.SdkUtils;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushTokenTest.PlayServicesInstalled.class, instrumentedPackages = {"com.google.android.gms.common", "com.google.android.gms.iid"})
public class PushTokenTest {

    @After
    public void end() throws Exception {
        NewProcess.reset();
    }

    /** The device has Google Play services (this machine has none; the push service itself is the stand-in in stubs/). */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesInstalled {
        @Implementation
        public int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    /** No network: the push service can't hand out a token. */
    @Implements(InstanceID.class)
    public static class NoNetwork {
        @Implementation
        public String getToken(String authorizedEntity, String scope) throws IOException {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
    }

    /** A token that can't be had reads as a failed registration (tried again later), not as registered. */
    @Test
    @Config(shadows = NoNetwork.class)
    public void tokenFailureIsReported() throws Exception {
        Application app = NewProcess.start();
        String result = PushRegistrar.getInstance(app).new RegisterTask(SdkUtils.PushType.GCM).registerInBackground();
        assertTrue(result, result.contains("Error :"));
    }

    /**
     * At start the SDK gets a push token for the app's sender id, keeps it and puts it to the backend; a refresh after
     * removal gets a new one, which a put sends once the daily gate is open, the device data unchanged.
     */
    @Test
    public void tokenObtainedSentAndRefreshed() throws Exception {
        final Application app = NewProcess.start();
        SdkConfig config = new SdkConfig();
        config.setGcmSenderId("1234");
        NewProcess.startSdk(app, config);
        assertTrue(NewProcess.until(() -> {
            JSONObject device = SdkBackend.device(Api.getDeviceId(app));
            return device != null && device.optString("gcmid").length() > 0;
        }));
        final String token = PreferenceStore.getString("lastGCMRegisterId", app);
        assertEquals(token, SdkBackend.device(Api.getDeviceId(app)).getString("gcmid"));

        ContextSdk.removeToken(app);
        ContextSdk.tokenRefresh(app);
        assertTrue(NewProcess.until(() -> !PreferenceStore.getString("lastGCMRegisterId", app).equals(token)));
        final String refreshed = PreferenceStore.getString("lastGCMRegisterId", app);
        assertNotEquals("", refreshed);
        NewProcess.await("put done", () -> !(Boolean) NewProcess.field(DataSyncReceiver.class, "putRequestRunning"));
        // a day later
        PreferenceStore.putLong("lastGCMRegisterTime", PreferenceStore.getLong("lastGCMRegisterTime", app) - 86400, app);
        DataSyncReceiver.doCombinePutRequest(app);
        NewProcess.await("refreshed token put", () -> refreshed.equals(SdkBackend.device(Api.getDeviceId(app)).optString("gcmid")));
    }
}
