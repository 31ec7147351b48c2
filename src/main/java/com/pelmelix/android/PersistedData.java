/*
 * Wraps one private SharedPreferences store behind static string get, set and remove calls.
 * Whichever method runs first opens the store and caches it in a static field, so later calls
 * reuse it whatever Context they pass.
 */
package com.pelmelix.android;

import android.content.Context;
import android.content.SharedPreferences;

public class PersistedData {

    public static final String PENDING_LAUNCH_DATA = "pendingLaunchData";

    private static SharedPreferences sharedPrefs;
    private static final String sharedPrefsStoreName = "tp.sdk.settings";

    public static void setPersistedString(Context context, String key, String value)
    {
        if (sharedPrefs == null) {
            sharedPrefs = context.getSharedPreferences(sharedPrefsStoreName, Context.MODE_PRIVATE);
        }

        sharedPrefs.edit().putString(key, value).apply();
    }

    public static String getPersistedString(Context context, String key)
    {
        if (sharedPrefs == null) {
            sharedPrefs = context.getSharedPreferences(sharedPrefsStoreName, Context.MODE_PRIVATE);
        }

        // Missing keys yield "" rather than null, so an unset key and a stored empty string read
        // the same.
        return sharedPrefs.getString(key, "");
    }

    public static void clearKey(Context context, String key) {
        if (sharedPrefs == null) {
            sharedPrefs = context.getSharedPreferences(sharedPrefsStoreName, Context.MODE_PRIVATE);
        }

        sharedPrefs.edit().remove(key).apply();
    }
}
