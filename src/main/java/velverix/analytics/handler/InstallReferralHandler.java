/*
 * Handles install-referrer broadcasts, acting only when no referrer is stored yet or when a
 * non-empty one that differs from the stored "_ref" arrives. It then records the referrer and the
 * installer package, pulls a clickId out of the stored referrer into the child ID, and hands the
 * same intent to the app's other receivers for that action. Each stage has its own try block, so a
 * failure in one is swallowed and the next stage still runs.
 */
package velverix.analytics.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.net.URLDecoder;
import java.util.List;

import velverix.activitysdk.ContextSdk;
import velverix.context.prefs.DeviceUtils;

/**
 * this class will get trigger when install referrer info
 * will get store.
 */

public class InstallReferralHandler extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {

		// Stays false if reading the stored value throws, and then nothing is processed.
		boolean processReferral = false;
		try {

			String existing = (String) ContextSdk.getCustomVariable("_ref", context);

			if (existing != null && existing.length() > 0) {

				String referrer = intent.getStringExtra("referrer");

				// The comparison ignores case, so a referrer that differs only in letter case
				// counts as a repeat and is skipped.
				if (referrer != null && referrer.length() > 0 && !referrer.equalsIgnoreCase(existing)) {
					processReferral = true;
				}

			} else {
				// With nothing stored, the receiver goes on even if the extra is null; in that
				// case only the installer is saved.
				processReferral = true;
			}

		} catch (Exception e) {
		}

		if (processReferral) {
			try {

				String referrer = intent.getStringExtra("referrer");
				DeviceUtils.sendZipData("Appice Current Referrer info : " + referrer);
				if (referrer != null) {
					ContextSdk.setCustomVariable("_ref", referrer, context);
				}

				PackageManager manager = context.getPackageManager();
				String installer = manager.getInstallerPackageName(context.getPackageName());

				if (installer != null && installer.length() > 0) {
					ContextSdk.setCustomVariable("_installer", installer, context);
				} else {
					ContextSdk.setCustomVariable("_installer", "self", context);
				}

			} catch (Exception e) {

			}

			try {
				String referrer = ContextSdk.getReferrer(context);
				referrer = URLDecoder.decode(referrer, "UTF-8");

				String[] paramArr = referrer.split("&");

				for (String param : paramArr) {
					if (param.contains("clickId")) {
						// E.g. "utm_source=x&clickId=abc" gives "abc". Without an '=', indexOf
						// returns -1, so the whole parameter is used.
						String childId = param.substring(param.indexOf("=") + 1);
						ContextSdk.setChildId(childId, context);
						break;
					}
				}

			} catch (Exception e) {
			}

			try {
				PackageManager pm = context.getPackageManager();
				Intent installedIntent = new Intent("com.android.vending.INSTALL_REFERRER");
				List<ResolveInfo> pkgAppsList = pm.queryBroadcastReceivers(installedIntent, 0);
				for (ResolveInfo info : pkgAppsList) {

					String action = intent.getAction();
					if (info.activityInfo.packageName.equals(context.getPackageName()) && "com.android.vending.INSTALL_REFERRER".equals(action)) {

						// forward the referrer to the app's other receivers, skipping this one
						if (!this.getClass().getName().equals(info.activityInfo.name)) {
							try {
								DeviceUtils.sendZipData("Appice Passing install referrer to : " + info.activityInfo.name);
								// The receiver is invoked directly on this thread with the same
								// context and intent; catching Throwable means one failing
								// receiver does not stop the loop.
								BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance();
								receiver.onReceive(context, intent);
							} catch (Throwable e) {
							}
						}
					}
				}

			} catch (Exception e) {
			}
		}
	}

}
