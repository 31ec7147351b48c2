/*
 * Bridges native Android features to a Unity game: it sends string messages to a named Unity
 * GameObject method, opens the app's system settings page, and shows an alert dialog described by
 * JSON. showAlert builds its dialog on the UI thread and reports the pressed button back to Unity
 * through sendUnityMessage, using the callback object and method names declared at the top.
 */
package com.pelmelix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class UnitySupport {

    public static final String GAMEOBJECT_ALERT_CALLBACK = "PelmeLixSDK";
    public static final String METHOD_ALERT_CALLBACK = "TpSdkAlertCallback";

    private static final String TAG = "UnitySupport";

    /**
     * Short form that targets the fixed PelmeLixSDK GameObject; only the method name and payload
     * vary.
     */
    public static void sendUnityMessage(String methodName, String data) {
        sendUnityMessage(GAMEOBJECT_ALERT_CALLBACK, methodName, data);
    }

    public static void sendUnityMessage(String objectName, String methodName, String data) {
        UnityPlayer.UnitySendMessage(objectName, methodName, data);
    }

    public static void gotoAppSettings(Activity activity) {

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // NEW_TASK, NO_HISTORY and EXCLUDE_FROM_RECENTS open the settings screen in its own task,
        // leaving no back-stack or Recents entry behind.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // A package URI naming this app makes the details screen open on this app's own entry.
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);

        intent.setData(uri);
        activity.startActivity(intent);
    }

    public static void showAlert(final Activity activity, final  String jsonConfig) {
        // Dialogs must be built and shown on the UI thread, so the whole job runs there through
        // runOnUiThread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject config = new JSONObject(jsonConfig);

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(config.getString("title"))
                            .setMessage(config.getString("message"));

                    boolean hasPositiveBtn = false;
                    boolean hasNegativeBtn = false;

                    // getString throws when a key is absent, so the JSON must carry both button
                    // labels; an empty label leaves that button out.
                    if (config.getString("pos_btn_label") != null && !config.getString("pos_btn_label").isEmpty()) {
                        builder.setPositiveButton(config.getString("pos_btn_label"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Unity receives "positive" or "negative" on TpSdkAlertCallback,
                                // telling which button was pressed.
                                sendUnityMessage(METHOD_ALERT_CALLBACK, "positive");
                                dialogInterface.dismiss();
                            }
                        });
                        hasPositiveBtn = true;
                    }

                    if (config.getString("neg_btn_label") != null && !config.getString("neg_btn_label").isEmpty()) {
                        builder.setNegativeButton(config.getString("neg_btn_label"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                sendUnityMessage(METHOD_ALERT_CALLBACK, "negative");
                                dialogInterface.dismiss();
                            }
                        });
                        hasNegativeBtn = true;
                    }

                    // With no labelled button the dialog gets a plain Dismiss button so it can
                    // still be closed, and pressing it sends nothing to Unity.
                    if (!hasPositiveBtn && !hasNegativeBtn) {
                        builder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                    }

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                catch (JSONException e) {
                    Log.d(this.getClass().getCanonicalName(), "Could not show rating dialog: " + e.toString());
                }
            }
        });
    }
}
