package velverix.ruleengine.pushmanager;

import android.content.Context;

import com.google.android.gms.iid.InstanceIDListenerService;

import velverix.util.common.SdkUtils;

/**
 * Told by GCM when the push token changes (and by ContextSdk.tokenRefresh); registers again so the new token is
 * stored and sent to the backend.
 */
public class SdkGcmIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        onTokenRefresh(getApplicationContext());
    }

    public void onTokenRefresh(Context context) {
        PushRegistrar.getInstance(context).registerIfAvailable(SdkUtils.PushType.All, true);
    }
}
