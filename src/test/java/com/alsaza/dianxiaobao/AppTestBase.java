/*
 * Base for app tests. Before each test it points the application's static instance at the fresh
 * Robolectric application and runs initApp. waitFor and settle drive the main looper in small
 * steps, sleeping real time between steps so background threads can post their answers.
 */
package com.alsaza.dianxiaobao;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import com.alsaza.dianxiaobao.application.DianXiaoBaoApplication;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as ActivitySplash does once permissions are granted: initApp on this test's application. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void startApp() throws Exception {
        // The application keeps its first instance in a static; each test has a new application.
        Field instance = DianXiaoBaoApplication.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, RuntimeEnvironment.getApplication());
        // initApp runs only after the instance is set, so code that reaches getInstance sees this
        // test's application.
        DianXiaoBaoApplication.getInstance().initApp();
    }

    protected static SharedPreferences prefs() {
        return DianXiaoBaoApplication.getInstance().getPreferences();
    }

    /** Runs the main looper, its clock moving on, until the condition holds (network answers arrive on it). */
    protected static void waitFor(BooleanSupplier condition) {
        waitFor(10000, condition);
    }

    /** Runs the main looper for a while, so that answers still on their way arrive. */
    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The condition is wall-clock time, and the limit is 5 s longer so the error is not
        // reached first; for example, settle(1000) returns after about one second.
        waitFor(millis + 5000, () -> System.currentTimeMillis() > end);
    }

    protected static void waitFor(long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Each step moves the looper clock 20 ms, so delayed posts fall due even though little
            // real time passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Checked after a step, so even a condition that is already true runs the looper once.
            if (condition.getAsBoolean()) {
                return;
            }
            // The limit is real time, not looper time.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in " + millis + " ms");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
