package velverix.activitysdk;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import velverix.analytics.handler.AnalyticsHelper;
import velverix.analytics.handler.SessionTracker;

/**
 * The SDK's hold on the application context, and the crashes the app hands it: each is recorded as an "App_Crash"
 * event, which stays queued on the device until it is sent.
 */
public class ContextApplication {

    public static Context appContext;

    public static void saveManagedException(Throwable exception, Thread thread) {
        saveException(appContext, "managed", exception.toString(), stackTrace(exception), thread);
    }

    public static void saveNativeException(Throwable exception, String stackTrace, Thread thread) {
        saveException(appContext, "native", exception.toString(), stackTrace, thread);
    }

    public static void saveUnityException(Context context, String stackTrace, String exceptionType) {
        saveException(context, "unity", exceptionType, stackTrace, null);
    }

    private static void saveException(Context context, String kind, String exception, String stackTrace, Thread thread) {
        Map<String, Object> crash = new HashMap<>();
        crash.put("kind", kind);
        crash.put("exception", exception);
        crash.put("stack", stackTrace);
        crash.put("thread", thread != null ? thread.getName() : "");
        AnalyticsHelper.prepare(context);
        SessionTracker.getInstance(context.getApplicationContext()).recordEvent("App_Crash", crash, 1, 1.0);
    }

    private static String stackTrace(Throwable exception) {
        StringWriter trace = new StringWriter();
        exception.printStackTrace(new PrintWriter(trace));
        return trace.toString();
    }
}
