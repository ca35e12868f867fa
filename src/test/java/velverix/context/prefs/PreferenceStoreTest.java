package velverix.context.prefs;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import velverix.activitysdk.ContextSdk;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

    /** A missing timeout reads as the 30-minute default; a stored 0 is not taken for a missing value. */
    @Test
    public void sessionTimeoutDefaultAndStoredZero() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("30-minute default kept", 30, ContextSdk.getSessionTimeout(app));

        ContextSdk.setSessionTimeout(0, app);
        assertEquals(0, ContextSdk.getSessionTimeout(app));
    }
}
