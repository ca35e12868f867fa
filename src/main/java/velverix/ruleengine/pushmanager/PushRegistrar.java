/*
 * Registers the device for GCM or FCM push tokens in the background and caches each token in
 * PreferenceStore, keyed to the app version code. registerIfAvailable checks which provider
 * classes are present and calls registerWithProvider. When the services check passes, that method
 * starts a RegisterTask. The task fetches a token, subscribes or prepares the provider, and stores
 * the token. On success it triggers DataSyncReceiver.doCombinePutRequest; on error it retries five
 * minutes later. A single shared instance keeps the last Context given to getInstance, and
 * preference reads and writes go through that field, so getInstance must run before registration.
 */
package velverix.ruleengine.pushmanager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import java.util.Timer;
import java.util.TimerTask;

import velverix.context.counthandler.DataSyncReceiver;
import velverix.context.prefs.PreferenceStore;
import velverix.util.common.SdkUtils;

public class PushRegistrar {

    public static boolean forceRegister = false;
    public static boolean pushEnabled = false;

    /**
     * Overwritten by every getInstance call. The background tasks read this field rather than a
     * context captured when they started.
     */
    private Context context = null;
    private static PushRegistrar instance = null;

    private PushRegistrar() {
    }

    /**
     * Returns the cached token for GCM or FCM. It returns "" when none is stored, when the stored
     * version code differs from the current one, when reading throws, or for any other push type.
     * For example, a token stored at version 12 reads as "" at version 13.
     */
    private String getStoredRegisterId(SdkUtils.PushType pushType, Context context) {
        String storedId = "";
        try {
            if (pushType == SdkUtils.PushType.GCM) {
                storedId = PreferenceStore.getString("lastGCMRegisterId", this.context);
            } else if (pushType == SdkUtils.PushType.FCM) {
                storedId = PreferenceStore.getString("lastFCMRegisterId", this.context);
            }
            if (storedId.isEmpty() == false) {
                // A stored id is only valid for the app version it was registered with
                int versionCode = PreferenceStore.getInt("lastPushAppVersion", this.context);
                int appVersion = getAppVersionCode(context);
                if (versionCode != appVersion) {
                    storedId = "";
                }
            } else {
                storedId = "";
            }
        } catch (Exception e) {
        }
        return storedId;
    }

    /**
     * The instance is created lazily on the first call. Each call then swaps in the caller's
     * context, so the latest caller's context is the one tasks use.
     */
    public static PushRegistrar getInstance(Context cx) {
        if (instance == null) {
            instance = new PushRegistrar();
        }
        instance.context = cx;
        return instance;
    }

    public void registerPush(SdkUtils.PushType pushType) {
    }

    /**
     * Class.forName throws when a provider library is absent. The exception is swallowed, so that
     * provider is skipped. For PushType.All, GCM is attempted before FCM.
     */
    public void registerIfAvailable(SdkUtils.PushType pushType, boolean forceRegister) {
        if (pushType == SdkUtils.PushType.All || pushType == SdkUtils.PushType.GCM) {
            try {
                Class providerClass = Class.forName("com.google.android.gms.iid.InstanceID");
                String className = providerClass.getSimpleName();
                if (className.equals("InstanceID")) {
                    registerWithProvider(SdkUtils.PushType.GCM, forceRegister);
                }
            } catch (Exception e) {
            }
        }
        if (pushType == SdkUtils.PushType.All || pushType == SdkUtils.PushType.FCM) {
            try {
                Class providerClass = Class.forName("com.google.firebase.iid.FirebaseInstanceId");
                String className = providerClass.getSimpleName();
                if (className.equals("FirebaseInstanceId")) {
                    registerWithProvider(SdkUtils.PushType.FCM, forceRegister);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Fetches and stores one provider's token off the main thread. The forced flag decides whether
     * an unchanged token is rewritten.
     */
    class RegisterTask extends AsyncTask<String, String, String> {

        private SdkUtils.PushType pushType = SdkUtils.PushType.None;
        private boolean forced = false;

        public RegisterTask(SdkUtils.PushType pushType) {
            this.pushType = pushType;
        }

        public RegisterTask(SdkUtils.PushType pushType, boolean forced) {
            this.pushType = pushType;
            this.forced = forced;
        }

        @Override
        protected String doInBackground(String... params) {
            return registerInBackground(params);
        }

        /**
         * When forced, the token is stored only if it differs, ignoring case, from the cached one;
         * otherwise it is always stored. A null or empty token leaves the result as "Device
         * registered". Any exception replaces it with a text containing "Error :", which is the
         * marker onRegisterResult checks.
         */
        protected String registerInBackground(String... params) {
            String msg = "Device registered";
            try {
                if (pushType == SdkUtils.PushType.GCM) {
                    try {
                        String registrationId = GcmTopicManager.fetchGcmToken(context);
                        if (registrationId != null)
                            if (registrationId.isEmpty() == false) {
                                GcmTopicManager.subscribeTopics(registrationId, context);
                                if (forced) {
                                    String capturedOnDevice = getStoredRegisterId(SdkUtils.PushType.GCM, context);
                                    if (!registrationId.equalsIgnoreCase(capturedOnDevice)) {
                                        storeRegisterId(SdkUtils.PushType.GCM, context, registrationId);
                                    }
                                } else {
                                    storeRegisterId(SdkUtils.PushType.GCM, context, registrationId);
                                }
                            }
                    } catch (Exception e) {
                        msg = "gcm Error :" + e.getMessage();
                    }
                } else if (pushType == SdkUtils.PushType.FCM) {
                    try {
                        String registrationId = PushTokenProvider.fetchFcmToken(context);
                        if (registrationId != null)
                            if (registrationId.isEmpty() == false) {
                                PushTokenProvider.prepareFcm(context);
                                if (forced) {
                                    String capturedOnDevice = getStoredRegisterId(SdkUtils.PushType.FCM, context);
                                    if (!registrationId.equalsIgnoreCase(capturedOnDevice)) {
                                        storeRegisterId(SdkUtils.PushType.FCM, context, registrationId);
                                    }
                                } else {
                                    storeRegisterId(SdkUtils.PushType.FCM, context, registrationId);
                                }
                            }
                    } catch (Exception e) {
                        msg = "gcm Error :" + e.getMessage();
                    }
                }
            } catch (Exception ex) {
                msg = "gcm Error :" + ex.getMessage();
            }
            return msg;
        }

        @Override
        protected void onPostExecute(String msgx) {
            onRegisterResult(msgx);
        }

        protected void onRegisterResult(String msg) {
            try {
                // Success and failure are told apart only by the "Error :" substring in the
                // message built by registerInBackground.
                if (msg.contains("Error :")) {
                    // Retry registration after five minutes
                    Timer timer = new Timer();
                    final TimerTask _timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            // The retry uses the one-argument constructor, so forced is false and
                            // a successful retry always stores the token. A failed retry schedules
                            // another retry, so attempts repeat every five minutes until one
                            // succeeds.
                            RegisterTask r_task = new RegisterTask(RegisterTask.this.pushType);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                r_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                r_task.execute();
                            }
                        }
                    };
                    timer.schedule(_timerTask, 5 * 60000);
                } else {
                    // Runs only after a fetch with no error, including one that returned no token.
                    DataSyncReceiver.doCombinePutRequest(context);
                }
            } catch (Exception ex) {

            }
        }
    }

    /**
     * The version code is written with every token store. Because GCM and FCM share one
     * "lastPushAppVersion" key, storing an FCM token also makes a GCM token cached under an older
     * version count as current again.
     */
    private void storeRegisterId(SdkUtils.PushType pushType, Context context, String regId) {
        try {
            int appVersion = getAppVersionCode(context);
            if (pushType == SdkUtils.PushType.GCM) {
                PreferenceStore.putString("lastGCMRegisterId", regId, this.context);
            } else if (pushType == SdkUtils.PushType.FCM) {
                PreferenceStore.putString("lastFCMRegisterId", regId, this.context);
            }

            PreferenceStore.putInt("lastPushAppVersion", appVersion, this.context);
        } catch (Exception e) {

        }
    }

    /**
     * Returns 0 when the package cannot be found, so a stored version of 0 also matches in that
     * case.
     */
    public static int getAppVersionCode(Context context) {
        int vCode = 0;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            vCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            vCode = 0;
        }
        return vCode;
    }

    /**
     * Does nothing when the services check fails. A cached token with no forced request starts a
     * task that rewrites only a changed token. With no cached token, or when forced, the task
     * stores whatever token it fetches.
     */
    private void registerWithProvider(SdkUtils.PushType pushType, boolean forced) {
        try {
            if (GcmTopicManager.checkPlayServices(context)) {
                String regid = getStoredRegisterId(pushType, context);
                if (!regid.isEmpty() && !forced) {
                    RegisterTask r_taskx = new RegisterTask(pushType, true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        r_taskx.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        r_taskx.execute();
                    }
                } else {
                    RegisterTask r_taskx = new RegisterTask(pushType);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        r_taskx.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        r_taskx.execute();
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Sets the static flag, so the value is shared by all callers rather than held per instance.
     */
    public void setForceRegister(boolean forceRegister) {
        PushRegistrar.forceRegister = forceRegister;
    }
}
