/*
 * Static helpers for an Android SDK. They read device state (memory, storage, CPU ABI, Android
 * version, network type, screen and hotspot status, permissions), fill template placeholders, diff
 * JSON trees, copy Bundles into PersistableBundles, find the view under a screen point, pass data
 * to ZipDataSender, and launch UIEeventsHandler with campaign extras. Most methods catch every
 * Exception and return a fallback value such as 0, -1/1024, null, false or NO_NETWORK, so callers
 * get a result instead of an error. Shared state is limited to the static enabled flag and the
 * ApplicationInfo cache; nothing else is kept between calls.
 */
package velverix.context.prefs;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.os.StatFs;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import velverix.activitysdk.ContextSdk;
import velverix.upload.ZipDataSender;
import velverix.context.ui.PushNotifier;
import velverix.context.ui.UIEeventsHandler;
import velverix.util.network.connection.state.NetworkType;

public class DeviceUtils {
    /**
     * Process-wide flag written only through setEnabled; being static, every caller sees the same
     * value.
     */
    public static boolean enabled = false;
    /**
     * Cached result of getAppInfo: filled by the first call that succeeds and returned as-is
     * afterwards.
     */
    private static ApplicationInfo appInfo = null;
    private static PackageInfo packageInfo = null;

    // type: 0 = free, 1 = total, 2 = used memory, all in KB
    public static long getMemorySizeKb(int type, Context context) {
        // All three stay 0 if the lookup throws, so any type then yields 0.
        long total = 0;
        long used = 0;
        long free = 0;

        try {
            // From Jelly Bean on, ActivityManager reports device RAM (availMem, totalMem). Older
            // releases fall back to Runtime, which measures only this VM's heap.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                activityManager.getMemoryInfo(mi);
                free = mi.availMem;
                total = mi.totalMem;
            } else {
                Runtime info = Runtime.getRuntime();
                free = info.freeMemory();
                total = info.totalMemory();
            }
            used = total - free;
        } catch (Exception e) {
        }

        // Bytes are turned into KB by integer division, so 4,294,967,296 total bytes gives
        // 4,194,304 KB for type 1. A type other than 0, 1 or 2 returns 0.
        long size = 0;
        if (type == 0) {
            size = free / 1024;
        } else if (type == 1) {
            size = total / 1024;
        } else if (type == 2) {
            size = used / 1024;
        }

        return size;
    }

    public static PersistableBundle toPersistableBundle(
            Bundle bundle) {
        // Returns null for a null bundle, below Lollipop, or when copying throws.
        if (bundle == null) {
            return null;
        }

        try {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                PersistableBundle persistableBundle = new PersistableBundle();
                for (String key: bundle.keySet()) {
                    Object object = bundle.get(key);
                    // Values that isBundleCompatible rejects are dropped, not converted. A plain
                    // nested Bundle, a Parcelable or a float is therefore left out of the result.
                    if (isBundleCompatible(object)) {
                        DeviceUtils.putObject(persistableBundle, key, object);
                    }
                }
                return persistableBundle;
            }
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Depth-first hit test in screen coordinates: children are visited in index order and the
     * first match wins. A nested group's result is kept only if that view isShown. A leaf view is
     * hit-tested by its on-screen rectangle alone, without a visibility check.
     */
    public static View findViewAt(ViewGroup viewGroup, int x, int y) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                View foundView = findViewAt((ViewGroup) child, x, y);
                if (foundView != null && foundView.isShown()) {
                    return foundView;
                }
            } else {
                int[] location = new int[2];
                child.getLocationOnScreen(location);
                // Example: a child at screen (100, 200) sized 50x30 gives the rect 100..150 by
                // 200..230, so the point (120, 210) hits it. Rect.contains excludes the right and
                // bottom edges.
                Rect rect = new Rect(location[0], location[1], location[0] + child.getWidth(),
                        (location[1] + child.getHeight()));
                if (rect.contains(x, y)) {
                    return child;
                }
            }
        }

        return null;
    }

    /**
     * Prefers Build.CPU_ABI and falls back to CPU_ABI2 when the first is null or empty, or when
     * reading them throws.
     */
    public static String getCpuAbi() {
        String _cpuAbi = "";
        String _cpuAbi2 = "";

        try {
            _cpuAbi = Build.CPU_ABI;
            _cpuAbi2 = Build.CPU_ABI2;

            if (_cpuAbi == null) {
                return _cpuAbi2;
            }

            if (_cpuAbi.length() <= 0) {
                return _cpuAbi2;
            }

            return _cpuAbi;
        } catch (Exception e) {
        }

        return _cpuAbi2;
    }

    /**
     * Form-encodes the value, so "a b&c" becomes "a+b%26c". UTF-8 is always available, so in
     * practice the catch that returns the input unchanged is not taken.
     */
    public static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    // Replaces <<name:default>> placeholders with the custom variable value or the default
    public static String replaceCustomVariables(String content, Context context) {
        // col is the index where the next search for "<<" starts. It moves forward only when a
        // pass leaves content unchanged, so the loop ends once no further "<<" is found from col.
        try {
            int col = 0;
            int start;
            do {
                start = content.indexOf("<<", col);
                if (-2 == start) {
                    col = start + 1;
                } else if (start != -1) {
                    String before = content;
                    // Without a matching ">>" nothing is replaced, and the unchanged check below
                    // moves col past this "<<".
                    int col2 = content.indexOf(">>", (start + 2));
                    if (col2 != -1) {
                        String eloc = content.substring((start + 2), col2);
                        if (eloc != null && eloc.length() > 0) {
                            // The part before the first colon is the variable name and the part
                            // after it is the default. For "a:b:c" only "b" is used as the
                            // default. With no stored value and no default, the placeholder is
                            // removed.
                            String[] terms = eloc.split(":");
                            if (terms != null && terms.length > 0) {
                                Object value = ContextSdk.getCustomVariable(terms[0], context);
                                String sValue = "";
                                if (value != null) {
                                    sValue = value + "";
                                } else if (terms.length > 1) {
                                    sValue = terms[1];
                                }

                                // String.replace swaps every occurrence of this exact placeholder
                                // at once. Example: "Hi <<name:friend>>!" with no stored name
                                // becomes "Hi friend!". The next search restarts from the same
                                // col, which is now clear of it.
                                content = content.replace("<<" + eloc + ">>", sValue);
                            }
                        }
                    }

                    // Skip a placeholder that could not be replaced
                    if (content.equals(before)) {
                        // Covers an empty "<<>>", an unclosed "<<", and a value equal to the
                        // placeholder itself. Without this step the same start would be found
                        // again on every pass.
                        col = start + 2;
                    }
                }
            } while (start != -1);
        } catch (Exception e) {
        }

        return content;
    }

    // Returns the entries of recentJson that are missing from or differ in olderJson
    public static JSONObject diffJson(JSONObject olderJson, JSONObject recentJson) {
        // Keys that exist only in olderJson are never reported. A null or empty olderJson returns
        // the recentJson object itself, not a copy.
        JSONObject mJson = new JSONObject();

        try {
            JSONObject oJson = olderJson;
            if (oJson != null && oJson.length() > 0) {
                Iterator<String> iter = recentJson.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    // mIsAdd starts true, and each branch flips it to false only when the old and
                    // new values match. A false value keeps the key out of the result.
                    boolean mIsAdd = true;

                    // Example: older {"a":1,"b":"x"} and recent {"a":1,"b":"y","c":true} give
                    // {"b":"y","c":true}. Key a is equal, b differs, and c is new.
                    if (oJson.has(key)) {
                        Object rawItem = recentJson.get(key);
                        if (rawItem.getClass() == String.class) {
                            String newItem = (String) rawItem;
                            // If the older value cannot be read as the same type, the
                            // JSONException goes to the outer catch. That ends the scan, and the
                            // keys collected so far are returned.
                            String oldItem = oJson.getString(key);
                            if (newItem.equals(oldItem)) {
                                mIsAdd = !mIsAdd;
                            }
                        } else if (rawItem.getClass() == Long.class) {
                            long newItem = (long) rawItem;
                            long oldItem = oJson.getLong(key);
                            if (newItem == oldItem) {
                                mIsAdd = !mIsAdd;
                            }
                        } else if (rawItem.getClass() == Integer.class) {
                            int newItem = (int) rawItem;
                            int oldItem = oJson.getInt(key);
                            if (newItem == oldItem) {
                                mIsAdd = !mIsAdd;
                            }
                        } else if (rawItem.getClass() == Float.class) {
                            float newItem = (float) rawItem;
                            double oldItem = oJson.getDouble(key);
                            if (newItem == oldItem) {
                                mIsAdd = !mIsAdd;
                            }
                        } else if (rawItem.getClass() == Double.class) {
                            double newItem = (double) rawItem;
                            double oldItem = oJson.getDouble(key);
                            if (newItem == oldItem) {
                                mIsAdd = !mIsAdd;
                            }
                        } else if (rawItem.getClass() == Boolean.class) {
                            boolean newItem = (boolean) rawItem;
                            boolean oldItem = oJson.getBoolean(key);
                            if (newItem == oldItem) {
                                mIsAdd = !mIsAdd;
                            }
                        } else if (rawItem.getClass() == JSONArray.class) {
                            try {
                                JSONArray newItem = (JSONArray) rawItem;
                                JSONArray oldItem = oJson.getJSONArray(key);

                                if (newItem != null && oldItem != null) {
                                    int len1 = newItem.length();
                                    int len2 = oldItem.length();
                                    // Arrays of the same length are compared by their serialized
                                    // text. Different lengths leave mIsAdd true, so the whole new
                                    // array is added.
                                    if (len1 == len2) {
                                        String newArray = newItem.toString();
                                        String oldArray = oldItem.toString();
                                        if (newArray.equalsIgnoreCase(oldArray)) {
                                            mIsAdd = !mIsAdd;
                                        }
                                    }
                                } else {
                                    mIsAdd = !mIsAdd;
                                }
                            } catch (Exception e) {
                                // getJSONArray throws when the older value is not an array, which
                                // lands here.
                                mIsAdd = true; // the older value is no array: the new one is sent
                            }
                        } else if (rawItem.getClass() == JSONObject.class) {
                            try {
                                JSONObject newJson = (JSONObject) rawItem;
                                JSONObject oldJson = oJson.getJSONObject(key);

                                if (newJson != null && oldJson != null) {
                                    // Nested objects are diffed recursively, and only a non-empty
                                    // nested diff is stored under the key. The flip below then
                                    // stops the whole new object from being added as well.
                                    JSONObject temp = diffJson(oldJson, newJson);
                                    if (temp != null && temp.length() > 0) {
                                        mJson.put(key, temp);
                                    }
                                }
                                // Reached only if getJSONObject succeeded. When the older value is
                                // not an object, the catch skips this flip, so the full new object
                                // is added.
                                mIsAdd = !mIsAdd;
                            } catch (Exception e) {
                                // the older value is no object: the new one is sent whole
                            }
                        } else {
                            // Values of other types are not compared
                            mIsAdd = !mIsAdd;
                        }
                    }

                    if (mIsAdd) {
                        mJson.put(key, recentJson.get(key));
                    }
                }
            } else {
                return recentJson;
            }
        } catch (Exception e) {
        }

        return mJson;
    }

    /**
     * Starts UIEeventsHandler with the campaign id, its JSON and the survey layout resource id.
     * FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity. Any failure,
     * such as an unregistered activity, is swallowed.
     */
    public static void startSurveyActivity(Context context, String campId, String json) {
        try {
            Intent intent = new Intent(context, UIEeventsHandler.class);
            int layoutId = PushNotifier.getResourceId(context, "layout", "appice_sdk_inappsurveyview");
            intent.putExtra("cmpid", campId);
            intent.putExtra("cmpdata", json);
            intent.putExtra("resid", layoutId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    public static void startRatingActivity(Context context, String campId, String json,
                                           Bitmap starIcon1, Bitmap starIcon2) {
        try {
            Intent intent = new Intent(context, UIEeventsHandler.class);
            // Each icon that is given is sent as lossless PNG bytes under cmpimg1 or cmpimg2, and
            // a null icon leaves its extra absent. Failures are printed rather than raised.
            int layoutId = PushNotifier.getResourceId(context, "layout", "appice_sdk_ratingview");

            if (starIcon1 != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                starIcon1.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                intent.putExtra("cmpimg1", byteArray);
            }

            if (starIcon2 != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                starIcon2.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                intent.putExtra("cmpimg2", byteArray);
            }

            intent.putExtra("cmpid", campId);
            intent.putExtra("cmpdata", json);
            intent.putExtra("resid", layoutId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same extras as the rating launch, with play and pause icons as cmpimg1 and cmpimg2. The raw
     * video bytes go under cmpimg3 as passed, and may be null.
     */
    public static void startFullActivity(Context context, String campId, String json,
                                         Bitmap playIcon, Bitmap pauseIcon, byte[] rawVideo) {
        try {
            Intent intent = new Intent(context, UIEeventsHandler.class);
            int layoutId = PushNotifier.getResourceId(context, "layout", "appice_sdk_inappfullview");

            if (playIcon != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                playIcon.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                intent.putExtra("cmpimg1", byteArray);
            }

            if (pauseIcon != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                pauseIcon.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                intent.putExtra("cmpimg2", byteArray);
            }

            intent.putExtra("cmpimg3", rawVideo);
            intent.putExtra("cmpid", campId);
            intent.putExtra("cmpdata", json);
            intent.putExtra("resid", layoutId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    public static void startInAppActivity(Context context, String campType, String campId,
                                          String json, Bitmap closeIcon, Bitmap draftIcon) {
        try {
            Intent intent = new Intent(context, UIEeventsHandler.class);
            // A campType other than Mini, Header or Footer leaves resid at 0, and the activity is
            // still started. A null campType throws before the intent is sent, so nothing is
            // launched.
            int layoutId = 0;
            String layoutIdRef = "";

            if (campType.equalsIgnoreCase("Mini")) {
                layoutIdRef = "appice_sdk_inappminiview";
                layoutId = PushNotifier.getResourceId(context, "layout", layoutIdRef);
            } else if (campType.equalsIgnoreCase("Header")) {
                layoutIdRef = "appice_sdk_inappheaderview";
                layoutId = PushNotifier.getResourceId(context, "layout", layoutIdRef);
            } else if (campType.equalsIgnoreCase("Footer")) {
                layoutIdRef = "appice_sdk_inappfooterview";
                layoutId = PushNotifier.getResourceId(context, "layout", layoutIdRef);
            }

            if (closeIcon != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                closeIcon.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                intent.putExtra("cmpimg1", byteArray);
            }

            if (draftIcon != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                draftIcon.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                intent.putExtra("cmpimg2", byteArray);
            }

            intent.putExtra("cmpid", campId);
            intent.putExtra("cmpdata", json);
            intent.putExtra("resid", layoutId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public static void putObject(BaseBundle baseBundle, String key, Object value) {
        try {
            if (value == null) {
                throw new IllegalArgumentException("Unable to determine type of null values");
            } else if (value instanceof Integer) {
                baseBundle.putInt(key, (Integer) value);
            } else if (value instanceof int[]) {
                baseBundle.putIntArray(key, (int[]) value);
            } else if (value instanceof Long) {
                baseBundle.putLong(key, (Long) value);
            } else if (value instanceof long[]) {
                baseBundle.putLongArray(key, (long[]) value);
            } else if (value instanceof Double) {
                baseBundle.putDouble(key, (Double) value);
            } else if (value instanceof double[]) {
                baseBundle.putDoubleArray(key, (double[]) value);
            } else if (value instanceof String) {
                baseBundle.putString(key, (String) value);
            } else if (value instanceof String[]) {
                baseBundle.putStringArray(key, (String[]) value);
            } else if (value instanceof Boolean) {
                baseBundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof boolean[]) {
                baseBundle.putBooleanArray(key, (boolean[]) value);
            } else if (value instanceof PersistableBundle) {
                // A PersistableBundle value is merged with putAll, so its entries land at the top
                // level of baseBundle and key is not used.
                baseBundle.putAll((PersistableBundle) value);
            } else {
                throw new IllegalArgumentException("Objects of type " + value.getClass()
                        .getSimpleName() + " can not be put into a " + BaseBundle.class.getSimpleName());
            }
        } catch (Exception e) {
        }
    }

    public static void setEnabled(boolean enabled) {
        DeviceUtils.enabled = enabled;
    }

    public static boolean hasConnectedNetwork(Context context) {
        // Only the CONNECTED state counts; a network that is still connecting leaves this false.
        // Any failure also gives false.
        boolean connectedOrConnecting = false;

        try {
            ConnectivityManager connection = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connection != null) {
                NetworkInfo[] network = connection.getAllNetworkInfo();
                if (network != null && network.length > 0) {
                    for (int i = 0; i < network.length; i++) {
                        if (network[i].getState() == NetworkInfo.State.CONNECTED) {
                            connectedOrConnecting = true;
                            break;
                        }
                    }
                }
            }
        } catch (Exception localException) {
        }

        return connectedOrConnecting;
    }

    public static boolean hasPermission(Context context, String permission) {
        boolean granted = false;

        try {
            // First reads the grant state from PackageManager for this package. On Marshmallow and
            // later the checkSelfPermission result below replaces it. If the first check throws,
            // the method returns false at once without trying the second.
            int permissionCheck = context.getPackageManager().checkPermission(permission,
                    context.getPackageName());
            granted = permissionCheck == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            return false;
        }

        try {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                granted = ContextCompat.checkSelfPermission(context, permission)
                        == PackageManager.PERMISSION_GRANTED;
            }
        } catch (Exception e) {
        }

        return granted;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static boolean isBundleCompatible(Object object) {
        boolean isCompatible = false;

        try {
            // Lists the same types that putObject can store. Run toPersistableBundle's values
            // through this first so that putObject is never handed a type it would drop.
            isCompatible = (object instanceof PersistableBundle) ||
                    (object instanceof Integer) ||
                    (object instanceof int[]) ||
                    (object instanceof Long) ||
                    (object instanceof long[]) ||
                    (object instanceof Double) ||
                    (object instanceof double[]) ||
                    (object instanceof String) ||
                    (object instanceof String[]) ||
                    (object instanceof Boolean) ||
                    (object instanceof boolean[]);
        } catch (Exception e) {
        }

        return isCompatible;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static long getAvailableStorageKb(boolean phone) {
        // On any failure, including a missing StatFs method, -1 is divided by 1024 and truncates
        // to 0. The result is 0 KB, not -1.
        long freeSpace = -1;

        try {
            // phone selects the internal data partition; false selects the primary external
            // storage directory.
            File path = phone ? Environment.getDataDirectory() : Environment
                    .getExternalStorageDirectory();
            StatFs sf = new StatFs(path.getPath());
            // Available blocks times block size gives bytes: 1,000,000 blocks of 4096 bytes is
            // 4,096,000,000 bytes, returned as 4,000,000 KB.
            freeSpace = sf.getAvailableBlocksLong() * sf.getBlockSizeLong();
        } catch (NoSuchMethodError|Exception e) {
        }

        return freeSpace / 1024;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Wi-Fi is checked first and wins over cellular. Otherwise the telephony network type is
     * mapped to a 2G, 3G or LTE bucket. Unlisted types, and a null Wi-Fi NetworkInfo that throws,
     * give NO_NETWORK.
     */
    public static NetworkType getNetworkType2(Context context) {
        NetworkType type = NetworkType.NO_NETWORK;

        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
                type = NetworkType.WIFI_NETWORK;
            } else {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                switch (tm.getNetworkType()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        type = NetworkType.TWOG_NETWORK;
                        break;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        type = NetworkType.TWOG_NETWORK;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        type = NetworkType.THREEG_NETWORK1;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        type = NetworkType.TWOG_NETWORK;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        type = NetworkType.THREEG_NETWORK1;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        type = NetworkType.THREEG_NETWORK1;
                        break;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        type = NetworkType.TWOG_NETWORK;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        type = NetworkType.THREEG_NETWORK1;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        type = NetworkType.THREEG_NETWORK1;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        type = NetworkType.THREEG_NETWORK1;
                        break;
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        type = NetworkType.TWOG_NETWORK;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        type = NetworkType.THREEG_NETWORK1;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        type = NetworkType.FOURG_NETWORK1;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        type = NetworkType.THREEG_NETWORK1;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        type = NetworkType.THREEG_NETWORK1;
                        break;
                    default:
                        type = NetworkType.NO_NETWORK;
                        break;
                }
            }
        } catch (Exception e) {
        }

        return type;
    }

    /**
     * When raw contains "zipdata", only the text from its first occurrence is sent, so
     * "x=1&zipdata=AB" sends "zipdata=AB". Otherwise raw is sent whole. A null raw throws, the
     * exception is swallowed, and nothing is sent.
     */
    public static void sendZipData(String raw) {
        try {
            String data = raw;
            if (raw.contains("zipdata")) {
                data = raw.substring(raw.indexOf("zipdata"));
            }

            ZipDataSender.send(data);
        } catch (Exception e) {
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static long getTotalStorageKb(boolean phone) {
        // Uses the same partition choice as getAvailableStorageKb and the same -1 fallback, which
        // also truncates to 0 KB.
        long totalSpace = -1;

        try {
            File path = phone ? Environment.getDataDirectory() : Environment
                    .getExternalStorageDirectory();
            StatFs sf = new StatFs(path.getPath());
            totalSpace = sf.getTotalBytes();
        } catch (NoSuchMethodError|Exception e) {
        }

        return totalSpace / 1024;
    }

    public static String generateUniqueId() {
        String uniqueId = "";

        try {
            long time = System.currentTimeMillis();
            String value = UUID.randomUUID().toString();
            // The format is current epoch milliseconds, a hyphen, then a random 36-character UUID
            // string. The time prefix makes ids from different moments sort by creation time.
            uniqueId = time + "-" + value;
        } catch (Exception e) {
        }

        return uniqueId;
    }

    public static boolean isHotspotEnabled(Context context) {
        boolean enabled = false;

        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // getDeclaredMethods lists only the methods declared on the runtime class itself, not
            // on its superclasses. If isWifiApEnabled is not declared there, or invoking it fails,
            // the result stays false.
            Method[] methods = wifi.getClass().getDeclaredMethods();
            for (Method method : methods) {
                if (method.getName().equals("isWifiApEnabled")) {
                    try {
                        enabled = (Boolean) method.invoke(wifi);
                        break;
                    } catch (IllegalArgumentException e) {
                    } catch (IllegalAccessException e) {
                    } catch (InvocationTargetException e) {
                    }
                }
            }
        } catch (Exception e) {
        }

        return enabled;
    }

    public static boolean isScreenOn(Context context) {
        // Defaults to true, so a missing PowerManager or a failure counts as screen on.
        boolean isScreenOn = true;

        try {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                // Up to Lollipop the older isScreenOn call is used, and isInteractive on later
                // releases.
                if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                    isScreenOn = powerManager.isScreenOn();
                } else {
                    isScreenOn = powerManager.isInteractive();
                }
            }
        } catch (Exception e) {
        }

        return isScreenOn;
    }

    public static ApplicationInfo getAppInfo(Context context) {
        // The first successful lookup is kept for the life of the process, and later calls return
        // it whatever context they pass. A null context before that returns null. GET_META_DATA
        // makes the manifest meta-data available on the result.
        if (appInfo == null && context != null) {
            try {
                PackageManager manager = context.getPackageManager();
                appInfo = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            } catch (Exception e) {
            }
        }

        return appInfo;
    }
}
