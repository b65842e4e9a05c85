/*
 * Launches the app's launcher activity under Robolectric against a local backend and answers every
 * permission request with a grant. It then prints the class and the visible texts of the screen it
 * ends on. The backend address is written to the same preferences key the app's IP setting uses,
 * before any activity starts, so the first requests already go there.
 */
package com.alsaza.dianxiaobao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsaza.dianxiaobao.config.AppConfig;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's part of the start command (not part of the test run): points the app at the backend
 * stand-in on 127.0.0.1:${backend.port}, launches the launcher activity from the manifest, grants the
 * permissions it asks for as the user would, and prints the screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The port comes from the backend.port system property, or 8080 when it is unset.
        String host = "127.0.0.1:" + System.getProperty("backend.port", "8080");
        RuntimeEnvironment.getApplication().getSharedPreferences("UserInformationDianXiaoBao", 0)
                .edit().putString("IP", host).commit();
        AppConfig.historyUrl = "http://" + host + "/platform/api/v3/queryFromHbase";

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher class is taken from the manifest rather than named here, so the run follows
        // whichever activity the manifest marks.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume, so any permission request
        // made there is already recorded.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        ShadowActivity.PermissionsRequest answered = null;
        // The loop ends when there is no request, or when the latest request is the one already
        // answered, meaning the activity asked for nothing new after the last grant.
        while (request != null && request != answered) {
            // Grants at application level and reports PERMISSION_GRANTED for every requested
            // entry, as if the user accepted them all.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            answered = request;
            // the system ends the pending request before it hands the result on
            Field pending = Activity.class.getDeclaredField("mHasCurrentPermissionsRequest");
            pending.setAccessible(true);
            pending.setBoolean(controller.get(), false);
            controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            request = shadowOf(controller.get()).getLastRequestedPermission();
        }
        // Two seconds of looper time let delayed posts run, including any that start a next
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // If nothing was started, the launcher is the final screen; otherwise only the first
        // started activity is built and set up.
        Activity screen = next == null ? controller.get()
                : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("Screen reached: " + screen.getClass().getName());
        printTexts(screen.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // A GONE or INVISIBLE view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // The walk is depth-first, so texts print in view-tree order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
