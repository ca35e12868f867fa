/*
 * Adds the app's default values (app type, package, version name and number, Android version and
 * device model) to a request body, keeping any key the body already has.
 */
package com.jalvilix.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    public static JSONObject addDefaultValues(Context ctx, JSONObject body) throws JSONException {
        putIfAbsent(body, "appType", "android");
        putIfAbsent(body, "appPackageName", ctx.getPackageName());
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            putIfAbsent(body, "appVersion", info.versionName);
            putIfAbsent(body, "appVersionNumber", info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        putIfAbsent(body, "osVersion", Build.VERSION.RELEASE);
        putIfAbsent(body, "deviceModel", Build.MODEL);
        return body;
    }

    private static void putIfAbsent(JSONObject body, String key, Object value) throws JSONException {
        if (!body.has(key)) {
            body.put(key, value);
        }
    }
}
