/*
 * Ends the analytics session when its broadcast arrives: the live AnalyticsHelper is marked
 * inactive and ended, or, if there is none, a new helper expires the session; then the
 * sessionEndExpire flag is cleared.
 */
package velverix.analytics.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import velverix.context.prefs.PreferenceStore;

public class SessionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (AnalyticsHelper.activeHelper != null) {
                AnalyticsHelper.activeHelper.active = false;
                AnalyticsHelper.activeHelper.endSession(true);
            } else {
                AnalyticsHelper helper = new AnalyticsHelper(context);
                helper.expireSession(true,context);
            }

            // Skipped if either call above throws, because the exception is swallowed.
            PreferenceStore.setPreference("sessionEndExpire", false, context);

        } catch (Exception e) {
        }
    }

}
