/*
 * Tests the plug-in's static jobs one per test, each on a freshly built Robolectric activity. The
 * jobs covered are preference storage, device info, alert dialogs, the settings intent and
 * messages to Unity. A @Before hook clears the static preferences cache so that no test sees
 * another's stored values. Results are read back through Robolectric shadows: the latest alert
 * dialog, the activity's next started intent, and the log lines that the Unity player writes under
 * its tag.
 */
package com.pelmelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** One test a job of the plug-in, on a Robolectric activity as the Unity game would pass it. */
@RunWith(RobolectricTestRunner.class)
public class PluginJobsTest {

    /**
     * JUnit makes a new test instance per test, so each test gets its own activity, already
     * through setup's lifecycle calls.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void forgetCachedPreferences() throws Exception {
        // The static cache would otherwise keep an earlier test's store.
        Field cache = PersistedData.class.getDeclaredField("sharedPrefs");
        cache.setAccessible(true);
        // The first argument is the instance, which is ignored for a static field; the second
        // writes null into it.
        cache.set(null, null);
    }

    @Test
    public void notificationResourceNamesAreKeptApart() {
        // On a fresh store both names read as empty strings, not null.
        assertEquals("", NotificationResourceHandler.getNotificationsIconResourceName(activity));
        assertEquals("", NotificationResourceHandler.getNotificationsSoundResourceName(activity));

        // Setting the icon first and then the sound shows that the second write does not overwrite
        // the first key.
        NotificationResourceHandler.setNotificationsIconResourceName(activity, "ic_wagon");
        NotificationResourceHandler.setNotificationsSoundResourceName(activity, "snd_horn");

        assertEquals("ic_wagon", NotificationResourceHandler.getNotificationsIconResourceName(activity));
        assertEquals("snd_horn", NotificationResourceHandler.getNotificationsSoundResourceName(activity));
    }

    @Test
    public void persistedStringsSetGetAndClear() {
        // A key that was never set reads as an empty string; after clearKey it reads as empty
        // again.
        assertEquals("", PersistedData.getPersistedString(activity, PersistedData.PENDING_LAUNCH_DATA));

        PersistedData.setPersistedString(activity, PersistedData.PENDING_LAUNCH_DATA, "fort");
        assertEquals("fort", PersistedData.getPersistedString(activity, PersistedData.PENDING_LAUNCH_DATA));

        PersistedData.clearKey(activity, PersistedData.PENDING_LAUNCH_DATA);
        assertEquals("", PersistedData.getPersistedString(activity, PersistedData.PENDING_LAUNCH_DATA));
    }

    private void setPhoneType(int type) {
        // The shadow telephony manager reports this phone type to getDeviceFamily until a later
        // call changes it.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(type);
    }

    @Test
    public void completeDeviceInfoHoldsManifestAndDeviceFields() throws Exception {
        // getCompleteDeviceInfo returns a JSON string, so it is parsed here before its fields are
        // checked.
        JSONObject info = new JSONObject(NativeAppInfo.getCompleteDeviceInfo(activity));

        assertEquals("com.pelmelix.oregon.trail.settlers", info.getString("packageName"));
        assertEquals("1.53.7", info.getString("versionName"));
        // versionCode is compared as a string, so the JSON must carry it quoted, not as a number.
        assertEquals("3496", info.getString("versionCode"));
        assertEquals(Build.VERSION.SDK_INT, info.getInt("osVersionNumber"));
        assertEquals(Build.MODEL, info.getString("deviceModel"));
        assertEquals("en_US", info.getString("locale"));
        // The language is expected in its three-letter form, while locale keeps the two-letter
        // form joined by an underscore.
        assertEquals("eng", info.getString("localeLanguage"));
        assertEquals("phone", info.getString("deviceFamily"));
        // Robolectric's device has no ANDROID_ID: the null value drops its key.
        assertFalse(info.has("androidId"));
    }

    @Test
    public void deviceFamilyFollowsPhoneRadioAndDiagonal() {
        setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        assertEquals("phone", NativeAppInfo.getDeviceFamily(activity));

        setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        assertEquals("tablet", NativeAppInfo.getDeviceFamily(activity));

        // 673 by 897 pixels at 160 dpi: a diagonal just over 7 inches.
        setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        RuntimeEnvironment.setQualifiers("w673dp-h897dp-mdpi");
        assertEquals("tablet", NativeAppInfo.getDeviceFamily(activity));
    }

    /** What the Unity stand-in received, one "object.method: message" each. */
    private static List<String> unityMessages() {
        // Each message's order follows the order of the logging calls.
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private AlertDialog showAlert(String posLabel, String negLabel) {
        // The labels are spliced into the JSON unescaped, so they must hold no double quote or
        // backslash for it to parse.
        UnitySupport.showAlert(activity, "{\"title\":\"Ford\",\"message\":\"Caulk the wagon?\","
                + "\"pos_btn_label\":\"" + posLabel + "\",\"neg_btn_label\":\"" + negLabel + "\"}");
        // This is null when showAlert displayed no dialog.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(Button button) {
        button.performClick();
        // Idling the main looper runs any work the click posted, such as the dismissal or the
        // Unity message, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alertButtonsAnswerTheGame() {
        AlertDialog dialog = showAlert("Yes", "No");
        assertTrue(dialog.isShowing());
        assertEquals("Ford", shadowOf(dialog).getTitle().toString());
        assertEquals("Caulk the wagon?", shadowOf(dialog).getMessage().toString());
        assertEquals("Yes", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("No", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(dialog.isShowing());

        // A second dialog is shown, so the negative click lands on a fresh one and both answers
        // arrive in click order.
        click(showAlert("Yes", "No").getButton(AlertDialog.BUTTON_NEGATIVE));

        assertEquals(List.of("PelmeLixSDK.TpSdkAlertCallback: positive",
                "PelmeLixSDK.TpSdkAlertCallback: negative"), unityMessages());
    }

    @Test
    public void alertWithoutLabelsHasALoneDismissButton() {
        // With both labels empty, one positive button labelled Dismiss is shown and the negative
        // button is hidden.
        AlertDialog dialog = showAlert("", "");
        Button dismiss = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Dismiss", dismiss.getText().toString());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

        click(dismiss);
        assertFalse(dialog.isShowing());
        // Dismissing this dialog sends no message to the game.
        assertTrue(unityMessages().isEmpty());
    }

    @Test
    public void alertWithAMissingKeyShowsNothing() {
        // The JSON lacks neg_btn_label, and the test expects that no dialog is shown at all.
        UnitySupport.showAlert(activity, "{\"title\":\"Ford\",\"message\":\"Caulk?\",\"pos_btn_label\":\"Yes\"}");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void appSettingsOpenOnThisApp() {
        UnitySupport.gotoAppSettings(activity);

        // getNextStartedActivity pops the intent that gotoAppSettings started on this activity.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals(Uri.parse("package:com.pelmelix.oregon.trail.settlers"), intent.getData());
        // The flags must match exactly, so any extra flag fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS, intent.getFlags());
    }

    @Test
    public void messagesReachTheDefaultOrNamedObject() {
        // The two-argument form sends to the PelmeLixSDK object; the three-argument form names its
        // object.
        UnitySupport.sendUnityMessage("OnLaunch", "river");
        UnitySupport.sendUnityMessage("Trail", "OnReady", "ok");

        assertEquals(List.of("PelmeLixSDK.OnLaunch: river", "Trail.OnReady: ok"), unityMessages());
    }
}
