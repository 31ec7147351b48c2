/*
 * Saves and reads the resource names of the notification icon and sound as strings in
 * PersistedData under two fixed keys; a getter returns an empty string while its name has never
 * been set.
 */
package com.pelmelix.android;

import android.content.Context;

public class NotificationResourceHandler {

    public static String NOTIFICATION_ICON_NAME = "notifIconName";

    public static String getNotificationsIconResourceName(Context context)
    {
        return PersistedData.getPersistedString(context, NOTIFICATION_ICON_NAME);
    }

    public static void setNotificationsIconResourceName(Context context, String resName) {
        PersistedData.setPersistedString(context, NOTIFICATION_ICON_NAME, resName);
    }
    
    public static String getNotificationsSoundResourceName(Context context)
    {
        return PersistedData.getPersistedString(context, "notifSoundName");
    }

    public static void setNotificationsSoundResourceName(Context context, String resName) {
        PersistedData.setPersistedString(context, "notifSoundName", resName);
    }
}
