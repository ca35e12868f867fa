package velverix.analytics.handler;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.DisplayMetrics;

import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

import velverix.activitysdk.ContextSdk;
import velverix.context.prefs.DeviceUtils;

/**
 * Device and app metrics, in the shapes the SDK sends and matches rules against. Rule matching reads the short
 * payload's values as Strings.
 */
public class AnalyticsPayload {

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppPackage(Context context) {
        return context.getPackageName();
    }

    public static JSONObject buildShortPayload(Context context) {
        JSONObject metrics = new JSONObject();
        try {
            DisplayMetrics display = context.getResources().getDisplayMetrics();
            metrics.put("platform", "Android");
            metrics.put("os_version", DeviceUtils.getAndroidVersion());
            metrics.put("manufacturer", Build.MANUFACTURER);
            metrics.put("model", Build.MODEL);
            metrics.put("resolution", display.widthPixels + "x" + display.heightPixels);
            metrics.put("density", String.valueOf(display.densityDpi));
            metrics.put("locale", Locale.getDefault().toString());
            metrics.put("timezone", TimeZone.getDefault().getID());
            metrics.put("network", DeviceUtils.getNetworkType2(context).getTypeName());
            metrics.put("arch", DeviceUtils.getCpuAbi());
            metrics.put("app_version", getAppVersion(context));
            metrics.put("sdk_version", ContextSdk.getSdkVersion());
        } catch (Exception e) {
        }
        return metrics;
    }

    public static JSONObject buildContextOnly(Context context) {
        JSONObject metrics = buildShortPayload(context);
        try {
            JSONObject location = LocationHelper.getLocationJson(context);
            if (location != null && location.length() > 0)
                metrics.put("location", location);
        } catch (Exception e) {
        }
        return metrics;
    }

    public static String buildContextString(Context context, boolean urlEncoded) {
        String text = buildContextOnly(context).toString();
        try {
            return urlEncoded ? URLEncoder.encode(text, "UTF-8") : text;
        } catch (Exception e) {
            return text;
        }
    }

    /** Device metadata for the backend, with the app's custom variables; the device stats change on every call. */
    public static Object buildPayload(Context context, boolean withLocation, boolean withDeviceStats) {
        JSONObject payload = withLocation ? buildContextOnly(context) : buildShortPayload(context);
        try {
            if (withDeviceStats) {
                payload.put("memory_free", DeviceUtils.getMemorySizeKb(0, context));
                payload.put("storage_free", DeviceUtils.getAvailableStorageKb(true));
                payload.put("hotspot", DeviceUtils.isHotspotEnabled(context));
            }
            SharedPreferences custom = context.getSharedPreferences("AnalyticsCustomData", Context.MODE_PRIVATE);
            for (Map.Entry<String, ?> variable : custom.getAll().entrySet()) {
                payload.put(variable.getKey(), variable.getValue());
            }
        } catch (Exception e) {
        }
        return payload;
    }
}
