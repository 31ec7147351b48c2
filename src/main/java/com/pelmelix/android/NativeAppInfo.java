/*
 * Gathers facts about the installed app, the OS build, the default locale and the device form
 * factor, each read fresh from Android APIs by its own static getter with no cached state. App, ID
 * and form-factor getters need the caller's Activity for its package manager, content resolver,
 * system services or window manager, while the rest need nothing. getCompleteDeviceInfo calls
 * every getter once and packs the results into one JSON string for callers that want everything at
 * once.
 */
package com.pelmelix.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAppInfo {

    /**
     * Looks up this app's own package with no extra flags, and returns null after printing the
     * stack trace when the lookup throws NameNotFoundException.
     */
    private static PackageInfo getPackageInfo(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getAndroidId(Activity activity) {
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getPackageName(Activity activity) {
        return activity.getPackageName();
    }

    /**
     * Any exception, including the one raised when getPackageInfo returns null, is printed and its
     * message returned in place of a version name.
     */
    public static String getVersionName(Activity activity) {
        try {
            PackageInfo pkgInfo = getPackageInfo(activity);
            return pkgInfo.versionName;
        }
        catch (Exception e) {
            e.printStackTrace();
            return e.getMessage();
        }
    }

    public static String getVersionCode(Activity activity) {
        try {
            PackageInfo pkgInfo = getPackageInfo(activity);
            // From Android P (API 28) the long version code is read and cast to int, while older
            // releases read the int field; the result is decimal text, e.g. 42 becomes "42".
            int versionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? (int) pkgInfo.getLongVersionCode() : pkgInfo.versionCode;
            return Integer.toString(versionCode);
        }
        catch (Exception e) {
            e.printStackTrace();
            return e.getMessage();
        }
    }

    public static String getOsVersionRelease() {
        return Build.VERSION.RELEASE;
    }

    public static int getOsVersionNumber() {
        return Build.VERSION.SDK_INT;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getLocale() {
        return Locale.getDefault().toString();
    }

    public static String getLocaleCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getLocaleLanguage() {
        // Gives the three-letter ISO 639-2 code, e.g. "eng" rather than "en", unlike the
        // two-letter language inside getLocale's "en_US" form.
        return Locale.getDefault().getISO3Language();
    }

    public static String getDeviceFamily(Activity activity) {
        TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // A device reporting no phone type is classed as a tablet without measuring the screen;
        // only devices with a phone type reach the size check.
        if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            return "tablet";
        }
        else {
            // Calculate screen size using Pythagorean Theorem a^2 + b^2 = c^2
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);

            // Pixels divided by dots per inch gives inches. For example
            // 1080/420 ≈ 2.57 in by 1920/420 ≈ 4.57 in gives a diagonal of about 5.2 in, so
            // "phone".
            float horizontalInches = (metrics.widthPixels / metrics.xdpi);
            float verticalInches = (metrics.heightPixels / metrics.ydpi);
            double size = Math.sqrt(Math.pow(horizontalInches, 2) + Math.pow(verticalInches, 2));

            // The cut-off is a 7 inch diagonal, inclusive: 1600/213 ≈ 7.5 in by 2560/213 ≈ 12.0 in
            // gives about 14.2 in, so "tablet".
            if (size >= 7.0) {
                return "tablet";
            }
            else {
                return "phone";
            }
        }
    }

    public static String getCompleteDeviceInfo(Activity activity) {
        // Key names are what the receiving side reads, so renaming one changes the JSON contract;
        // osVersionNumber is stored as a number and the other values as strings.
        JSONObject deviceInfo = new JSONObject();
        try {
            deviceInfo.put("androidId", NativeAppInfo.getAndroidId(activity));
            deviceInfo.put("packageName", NativeAppInfo.getPackageName(activity));
            deviceInfo.put("versionName", NativeAppInfo.getVersionName(activity));
            deviceInfo.put("versionCode", NativeAppInfo.getVersionCode(activity));
            deviceInfo.put("osVersionRelease", NativeAppInfo.getOsVersionRelease());
            deviceInfo.put("osVersionNumber", NativeAppInfo.getOsVersionNumber());
            deviceInfo.put("deviceModel", NativeAppInfo.getDeviceModel());
            deviceInfo.put("deviceBrand", NativeAppInfo.getDeviceBrand());
            deviceInfo.put("deviceManufacturer", NativeAppInfo.getDeviceManufacturer());
            deviceInfo.put("locale", NativeAppInfo.getLocale());
            deviceInfo.put("localeCountry", NativeAppInfo.getLocaleCountry());
            deviceInfo.put("localeLanguage", NativeAppInfo.getLocaleLanguage());
            deviceInfo.put("deviceFamily", NativeAppInfo.getDeviceFamily(activity));
            return deviceInfo.toString();
        }
        catch (JSONException ex) {
            // The caller then gets this plain message instead of JSON, so anything parsing the
            // result must cope with a non-JSON reply.
            return "Error retrieving device info";
        }
    }
}
