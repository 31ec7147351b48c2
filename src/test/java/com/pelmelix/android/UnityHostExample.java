/*
 * Replays a script of Unity-style calls against the plug-in and prints what each line caused. Each
 * line either invokes a public static method of the package by reflection or clicks a button on
 * the dialog that is showing. After each line the main looper is idled, then the intents started
 * and the new Unity log lines are printed. A running index into the log ensures each Unity message
 * is printed only once.
 */
package com.pelmelix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays the Unity game's part on a Robolectric activity. Each line of the file named by
 * -Dcalls is "Class.method|arg|..." (a public static method of com.pelmelix.android, called by name
 * as Unity's AndroidJavaClass.CallStatic does, the activity passed as its Activity or Context) or
 * "click|positive" / "click|negative" on the dialog showing.
 * Run: mvn -q test -Dtest=UnityHostExample -Dcalls=calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void play() throws Exception {
        // Index of the first Unity log line not yet printed; the log list grows across the whole
        // script.
        int received = 0;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.isBlank()) {
                continue;
            }
            // The -1 limit keeps trailing empty fields, so "Class.method|" passes one empty-string
            // argument. A "click" line with no second field throws an
            // ArrayIndexOutOfBoundsException.
            String[] fields = line.split("\\|", -1);
            System.out.println("> " + line);
            if (fields[0].equals("click")) {
                click(fields[1]);
            }
            else {
                call(fields[0], Arrays.copyOfRange(fields, 1, fields.length));
            }
            // This runs work the line posted, such as a dialog dismissal or a Unity message,
            // before the output is read.
            shadowOf(Looper.getMainLooper()).idle();

            Intent started;
            // This drains every intent started by this line, so none are left for the next line.
            while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
                System.out.println("  started " + started.getAction() + " data=" + started.getData()
                        + " flags=0x" + Integer.toHexString(started.getFlags()));
            }
            List<ShadowLog.LogItem> messages = ShadowLog.getLogsForTag(UnityPlayer.TAG);
            for (; received < messages.size(); received++) {
                System.out.println("  Unity received " + messages.get(received).msg);
            }
        }
    }

    private void call(String target, String[] args) throws Exception {
        // In "UnitySupport.showAlert", the class part is UnitySupport and the method is showAlert.
        // A target with no dot gives -1 here, and substring then throws.
        int dot = target.lastIndexOf('.');
        Class<?> type = Class.forName("com.pelmelix.android." + target.substring(0, dot));
        String name = target.substring(dot + 1);
        for (Method method : type.getMethods()) {
            Class<?>[] params = method.getParameterTypes();
            // Only the first parameter may take the activity. For showAlert(Activity, String) with
            // one script argument, hosts is 1 and the parameter count of 2 matches.
            int hosts = params.length > 0 && params[0].isInstance(activity) ? 1 : 0;
            // The first static method with a matching name and argument count is used; getMethods
            // returns them in no fixed order.
            if (!Modifier.isStatic(method.getModifiers()) || !method.getName().equals(name)
                    || params.length != hosts + args.length) {
                continue;
            }
            Object[] values = new Object[params.length];
            if (hosts == 1) {
                values[0] = activity;
            }
            System.arraycopy(args, 0, values, hosts, args.length);
            // Script arguments are strings, so a method with any other kind of parameter fails
            // here with IllegalArgumentException.
            Object result = method.invoke(null, values);
            if (method.getReturnType() != void.class) {
                System.out.println("  returned " + result);
            }
            // A dialog from an earlier line that is still open is reported again here.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("  dialog showing: " + shadowOf(dialog).getTitle() + " / "
                        + shadowOf(dialog).getMessage());
            }
            return;
        }
        throw new NoSuchMethodException(target + " with " + args.length + " argument(s)");
    }

    private static void click(String button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            System.out.println("  no dialog is showing");
            return;
        }
        // Any word other than "negative" clicks the positive button; play idles the looper after
        // this returns.
        int which = button.equals("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE;
        dialog.getButton(which).performClick();
    }
}
