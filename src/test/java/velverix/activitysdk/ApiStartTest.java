package velverix.activitysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.SdkBackend;
import velverix.NewProcess;

@RunWith(RobolectricTestRunner.class)
public class ApiStartTest {

    @After
    public void end() throws Exception {
        NewProcess.reset();
    }

    /** After Api.startContext the backend knows the device and the SDK holds it as registered. */
    @Test
    public void startContextStartsTheSdk() throws Exception {
        Application app = NewProcess.start();
        NewProcess.startSdk(app, new SdkConfig());
        JSONObject device = SdkBackend.device(Api.getDeviceId(app));
        assertTrue(device.getBoolean("registered"));
        assertEquals("selvenex-app-key", device.getString("app_key"));
        assertEquals(device.getString("user_id"), Api.getUserId(app));
    }
}
