package velverix.context.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's settings: one SharedPreferences file behind every getter and setter. A missing long or
 * int reads as -1, a missing string as "", a missing boolean as false.
 */
public class PreferenceStore {

    private static final String FILE = "VelverixSdkPrefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static String getString(String key, Context context) {
        return prefs(context).getString(key, "");
    }

    public static void putString(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static long getLong(String key, Context context) {
        return prefs(context).getLong(key, -1);
    }

    public static void putLong(String key, long value, Context context) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static int getInt(String key, Context context) {
        return prefs(context).getInt(key, -1);
    }

    public static void putInt(String key, int value, Context context) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(String key, Context context) {
        return prefs(context).getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value, Context context) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /** Same as getString. */
    public static String getValue(String key, Context context) {
        return getString(key, context);
    }

    /** Same as getString. */
    public static String getPreference(String key, Context context) {
        return getString(key, context);
    }

    /** Stores a String, Integer, Long or Boolean under its own type. */
    public static void putValue(String key, Object value, Context context) {
        if (value instanceof Integer) {
            putInt(key, (Integer) value, context);
        } else if (value instanceof Long) {
            putLong(key, (Long) value, context);
        } else if (value instanceof Boolean) {
            putBoolean(key, (Boolean) value, context);
        } else {
            putString(key, value != null ? value.toString() : null, context);
        }
    }

    /** Same as putValue. */
    public static void setPreference(String key, Object value, Context context) {
        putValue(key, value, context);
    }

    public static void saveJobId(String key, int jobId, Context context) {
        putInt(key, jobId, context);
    }

    public static int loadJobId(String key, Context context) {
        return getInt(key, context);
    }
}
