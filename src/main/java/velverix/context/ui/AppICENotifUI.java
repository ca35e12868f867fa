/*
 * Turns a notification tap into a push action without showing a screen. It reads the event type,
 * URL, extra data and campaign id from the launching intent and reports received and viewed
 * impressions. It then packs the fields under short keys for PushIntentHandler.
 */
package velverix.context.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.net.URLEncoder;

import velverix.analytics.handler.EventSender;
import velverix.ruleengine.pushmanager.PushIntentHandler;
import velverix.util.common.SdkUtils;

public class AppICENotifUI extends Activity{



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try
		{
			String eventType = "";
			String urlAddr = "";
			String extra = "";
			String campaignId = "";


			final Intent intent = getIntent();
			if (intent != null)
			{
				final Bundle b = intent.getExtras();
				if (b != null)
				{
					try
					{
						// Keys not listed are ignored; a listed key whose value isn't a string
						// comes back null from getString, which the length checks below test for.
						for (String key : b.keySet())
						{
							switch (key)
							{
							case "et":
								eventType = b.getString(key);
								break;
							case "eurl":
								urlAddr = b.getString(key);
								break;
							case "cdata":
								extra = b.getString(key);
								break;
							case "camp_id":
								campaignId = b.getString(key);
								break;
							default:
									break;
							}
						}
					}
					catch (Exception e)
					{
					}

					//report for receive and view impression.
					try
					{
						if (campaignId != null && campaignId.length() > 0)
						{
							// getBoolean gives false when the flag is absent, so an impression is
							// only reported when it was explicitly set.
							boolean received = b.getBoolean("rec");

							if (received == true)
							{
								EventSender.trackEventDataWithContext(SdkUtils.CampaignTypes.CampaignType.CmpTypeReceived.getValue(), campaignId, null, getApplicationContext());
							}

							boolean viewed = b.getBoolean("view");

							if (viewed == true)
							{
								EventSender.trackEventDataWithContext(SdkUtils.CampaignTypes.CampaignType.CmpTypeViewed.getValue(), campaignId, null, getApplicationContext());
							}
						}
					}
					catch(Exception e)
					{}

					// check fields.
					if (eventType != "" || urlAddr != "" || extra != "" || campaignId != "")
					{
						// build cmd and execute.
						Bundle bundle = new Bundle();
						bundle.putString("f", "c");
						bundle.putString("r", ((urlAddr != null && urlAddr.length() > 0) ? "exturl" : "")); // redirection type.
						// URL and extra data are percent-encoded as UTF-8, so a space becomes +
						// and a slash becomes %2F.
						bundle.putString("u", URLEncoder.encode(urlAddr, "UTF-8")); // actual redirection url.

						if (extra != null && extra.length() > 0)
							bundle.putString("ex", URLEncoder.encode(extra, "UTF-8"));

						if (campaignId != null && campaignId.length() > 0)
							bundle.putString("i", campaignId); // campaign id.

						if (eventType != null && eventType.length() > 0)
							bundle.putString("x", eventType); // event type.

						// next notification id.
						bundle.putInt("n", (PushNotifier.notificationId + 1));

						Intent actionIntent = new Intent();
						actionIntent.putExtras(bundle);
						// The handler receives a fresh intent carrying only this bundle, with n
						// set one above PushNotifier's current counter, for example 5 when the
						// counter is 4.
						new PushIntentHandler().handleNotificationAction(getApplicationContext(), actionIntent);

					}
				}
			}
		}
		catch(Exception e)
		{

		}
		// Runs after the try, so the activity closes even when reading or dispatching fails.
		finish();
	}
}
