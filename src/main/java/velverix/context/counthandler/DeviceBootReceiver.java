/*
 * Restarts the SDK context with the stored SDK config on every broadcast it receives, then logs
 * the action. A failure in startContext skips the log.
 */
package velverix.context.counthandler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import velverix.activitysdk.Api;
import velverix.context.prefs.DeviceUtils;

public class DeviceBootReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        try
        {
            String inBroad = intent.getAction();
            Api.startContext(context,Api.getSdkConfigInfo(context));
            DeviceUtils.sendZipData( "Appice got restart-event : " + inBroad);
        }
        catch (Exception err){}
    }
}
