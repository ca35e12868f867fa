/*
 * Receives a broadcast and hands its context and intent to a new PushIntentHandler's
 * notification-action handling; any exception raised there is dropped.
 */
package velverix.context.counthandler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import velverix.ruleengine.pushmanager.PushIntentHandler;

public class NotificationEventReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intentObj) {
		try {

			PushIntentHandler pushIntentHandler = new PushIntentHandler();
			pushIntentHandler.handleNotificationAction(context,intentObj);

		}
		catch (Exception err){
		}
	}
}
