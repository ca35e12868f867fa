/*
 * Handles package broadcasts after logging the action through DeviceUtils. Package replacements
 * are ignored. Additions and removals are forwarded to PackageEventReceiver and start a combined
 * server GET request. When the device is registered, they also start an interest sync.
 */
package velverix.context.counthandler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import velverix.activitysdk.Api;
import velverix.analytics.handler.PackageEventReceiver;
import velverix.context.interest.InterestSyncer;
import velverix.context.prefs.DeviceUtils;

public class DataBackupReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intentObj) {

		try {
			String inBroad = intentObj.getAction();
			DeviceUtils.sendZipData( "Appice got b-event : " + inBroad);
			// A null action throws here and is caught by the outer handler, so nothing else runs.
			if (inBroad.equalsIgnoreCase("android.intent.action.PACKAGE_REPLACED"))	{
				//package replacements are ignored
			} else if(inBroad.equalsIgnoreCase("android.intent.action.PACKAGE_ADDED") || inBroad.equalsIgnoreCase("android.intent.action.PACKAGE_REMOVED") ){

				// Each forwarded step has its own catch, so a failure in one still lets the later
				// steps run.
				try
				{
					PackageEventReceiver packageReceiver = new PackageEventReceiver();
					packageReceiver.onReceive(context, intentObj);
				}
				catch(Exception err){}

				try
				{
					DataSyncReceiver.doCombineGetRequest(context);
				}
				catch(Exception err){}

				if (Api.isDeviceRegistered(context)) {

					InterestSyncer interestSyncer = new InterestSyncer(context);
					interestSyncer.sync();//sync interest data
				}
			}

		} catch (Exception ignored) {
		}
	}
}
