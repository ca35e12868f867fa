package velverix.activitysdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;

import velverix.analytics.capture.ScreenCapture;
import velverix.analytics.handler.AnalyticsHelper;
import velverix.context.counthandler.CountManager;
import velverix.context.counthandler.DataBackupReceiver;
import velverix.context.device.WifiScanTracker;
import velverix.context.prefs.DeviceUtils;
import velverix.context.prefs.PreferenceStore;
import velverix.context.triggers.ContextDispatcher;
import velverix.ruleengine.campaign.CampaignManager;
import velverix.ruleengine.pushmanager.PushRegistrar;
import velverix.util.common.SdkUtils;
import velverix.util.job.JobManager;

/**
 * The SDK's service and running instance. startContext keeps the app's SdkConfig (so the SDK can start again after
 * a reboot), starts the service and the SDK's parts: sessions and screen capture on the app's activities, the
 * upload jobs, the context notifiers and the campaign manager, and push registration. Its message bus (fireEvent)
 * passes voting messages to the ContextDispatcher's notifiers and context changes to the campaign manager.
 */
public class Api extends Service {

    public static String deviceIdVal = "";
    /** 1: a native app, whose window touches are captured; 2: a hybrid app, whose web bridge reports them. */
    public static int buildType = 1;
    public static boolean isApiServiceStopped = false;

    private static Api instance = null;

    private Context app;

    private AnalyticsHelper analyticsHelper;
    private CountManager countManager;
    private ContextDispatcher contextDispatcher;
    private CampaignManager campaignManager;
    private WifiScanTracker connectionManager;

    public static Api getInstance() {
        return instance;
    }

    public static synchronized void startContext(Context context, SdkConfig config) {
        Context app = context.getApplicationContext();
        ContextApplication.appContext = app;
        PreferenceStore.putValue("sdkConfigSaved", true, app);
        PreferenceStore.putValue("sdkAnalyticsAllowed", config.getAnalyticsTrackingStateAllowed(), app);
        PreferenceStore.putValue("sdkRuleEngineAllowed", config.getRuleEngineEventAllowedState(), app);
        PreferenceStore.putValue("sdkDebugAllowed", config.getDebuggingStateAllowed(), app);
        PreferenceStore.putValue("gcmsenderid", config.getGcmSenderId(), app);
        isApiServiceStopped = false;
        if (instance == null || instance.app != app) {
            instance = new Api();
            instance.app = app;
            instance.startParts(app, config);
        }
        try {
            app.startService(new Intent(app, Api.class));
        } catch (Exception e) {
            // not allowed from the background (API 26+); the parts run anyway
        }
    }

    public static SdkConfig getSdkConfigInfo(Context context) {
        SdkConfig config = new SdkConfig();
        if (PreferenceStore.getBoolean("sdkConfigSaved", context)) {
            config.setAnalyticsTrackingAllowedState(PreferenceStore.getBoolean("sdkAnalyticsAllowed", context));
            config.setRuleEngineEventStateAllowed(PreferenceStore.getBoolean("sdkRuleEngineAllowed", context));
            config.setDebuggingStateAllowed(PreferenceStore.getBoolean("sdkDebugAllowed", context));
            config.setGcmSenderId(ContextSdk.getGCMSenderId(context));
        }
        return config;
    }

    private void startParts(final Context app, SdkConfig config) {
        DeviceUtils.setEnabled(config.getDebuggingStateAllowed());
        if (!isDeviceRegistered(app))
            new DeviceIdTask(true, app).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        JobManager.create(app);
        countManager = new CountManager(app);
        countManager.setEnabled(config.getAnalyticsTrackingStateAllowed());
        countManager.start();
        connectionManager = new WifiScanTracker(app);
        PreferenceStore.putValue("placesLibSoName", WifiScanTracker.class.getName(), app);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // since Android 8 the manifest's receivers don't get these
            IntentFilter packages = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            packages.addAction(Intent.ACTION_PACKAGE_REMOVED);
            packages.addDataScheme("package");
            app.registerReceiver(new DataBackupReceiver(), packages);
        }
        if (config.getAnalyticsTrackingStateAllowed()) {
            analyticsHelper = new AnalyticsHelper(app);
            if (app instanceof Application)
                ((Application) app).registerActivityLifecycleCallbacks(new ActivityWatcher());
        }
        if (config.getRuleEngineEventAllowedState()) {
            contextDispatcher = new ContextDispatcher(app);
            contextDispatcher.setEnabled(true);
            contextDispatcher.start();
            campaignManager = new CampaignManager(app);
            campaignManager.start();
        }
        PushRegistrar.pushEnabled = true;
        PushRegistrar.getInstance(app).registerIfAvailable(SdkUtils.PushType.All, false);
    }

    /** Sessions and screen capture follow the app's activities in the foreground. */
    private class ActivityWatcher implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityResumed(Activity activity) {
            analyticsHelper.scheduleExpiry(false);
            if (!analyticsHelper.active)
                analyticsHelper.startSession();
            ScreenCapture.startCapture(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            ScreenCapture.stopCapture(activity);
            analyticsHelper.scheduleExpiry(true);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /** The SDK's one message: voting messages go to the context notifiers, context changes to the campaign manager. */
    public void fireEvent(String message, String typeKey, String type) {
        if (contextDispatcher == null)
            return;
        if ("rulemgr_context_change_event".equals(message))
            campaignManager.startSyncTask(type);
        else if ("votingmgr_start_voting".equals(message))
            contextDispatcher.startNotifier(type);
        else if ("votingmgr_already_voted".equals(message))
            contextDispatcher.stopNotifier(type);
    }

    public AnalyticsHelper getAnalyticsHelper() {
        return analyticsHelper;
    }

    public WifiScanTracker getConnectionManager() {
        return connectionManager;
    }

    public static synchronized String getDeviceId(Context context) {
        if (deviceIdVal == null || deviceIdVal.length() == 0) {
            String stored = PreferenceStore.getString("sdkDeviceId", context);
            if (stored == null || stored.length() == 0) {
                stored = DeviceUtils.generateUniqueId();
                PreferenceStore.putValue("sdkDeviceId", stored, context);
            }
            deviceIdVal = stored;
        }
        return deviceIdVal;
    }

    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId != null ? androidId : "";
    }

    public static String getUserId(Context context) {
        return PreferenceStore.getString("deviceServerUserId", context);
    }

    public static boolean isDeviceRegistered(Context context) {
        return PreferenceStore.getBoolean("deviceFirstRegister", context);
    }

    public static boolean isServiceRunning(String className, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(service.service.getClassName()))
                return true;
        }
        return false;
    }

    /** The install source, as the referrer broadcast would have set it, when none arrived. */
    public static void setDefaultInstallRef(Context context) {
        if (ContextSdk.getCustomVariable("_installer", context) == null) {
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            ContextSdk.setCustomVariable("_installer", installer != null && installer.length() > 0 ? installer : "self", context);
        }
    }

    /** After a reboot or the death of the process the SDK starts again; an unregistered device tries again. */
    public static void handlePhoneRestartState(Context context) {
        if (instance == null)
            startContext(context, getSdkConfigInfo(context));
        else if (!isDeviceRegistered(context))
            new DeviceIdTask(true, context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isApiServiceStopped = false;
        if (instance == null)
            startContext(getApplicationContext(), getSdkConfigInfo(this));
    }

    @Override
    public void onDestroy() {
        isApiServiceStopped = true;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
