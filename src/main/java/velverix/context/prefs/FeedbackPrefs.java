package velverix.context.prefs;

import android.content.Context;

/**
 * The address of the feedback form prepared for the current feedback campaign.
 */
public class FeedbackPrefs {

    private static final String KEY = "feedbackFormUrl";
    private static Context appContext;

    public static void setFeedbackUrl(Context context, String url) {
        appContext = context.getApplicationContext();
        PreferenceStore.putString(KEY, url, appContext);
    }

    public static void clearFeedbackUrl() {
        if (appContext != null) {
            PreferenceStore.putString(KEY, "", appContext);
        }
    }
}
