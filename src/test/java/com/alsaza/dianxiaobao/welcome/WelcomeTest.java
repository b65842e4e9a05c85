/*
 * Tests start-up routing: the splash screen picks its next screen from stored preference flags, in
 * the order agreement, guide, login, main screen, and with isFirstOpen set it logs in again
 * through the server before deciding. Other tests cover the agreement countdown and the guide's
 * two modes chosen by its type extra.
 */
package com.alsaza.dianxiaobao.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.alsaza.dianxiaobao.R;
import com.alsaza.dianxiaobao.ServerTestBase;
import com.alsaza.dianxiaobao.login.ActivityLogin;
import com.alsaza.dianxiaobao.menu.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class WelcomeTest extends ServerTestBase {

    /** Launches the splash screen with its permissions granted and answers the screen it opens. */
    private Intent launch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        ActivitySplash splash = Robolectric.setupActivity(ActivitySplash.class);
        waitFor(splash::isFinishing);
        return shadowOf(splash).getNextStartedActivity();
    }

    private static void assertOpens(Class<? extends Activity> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void launchRoutesByTheStoredState() {
        // Each step below adds one flag to the preferences of the step before, so their order
        // matters; clearing first keeps only the server address under IP.
        prefs().edit().clear().putString("IP", host).commit();
        assertOpens(ActivityAgreement.class, launch());

        prefs().edit().putBoolean("isAgreeAgreement", true).commit();
        Intent guide = launch();
        assertOpens(ActivityGuide.class, guide);
        // From the splash screen the guide gets type 0, the mode with a start button on its last
        // page, checked in the guide test.
        assertEquals("0", guide.getStringExtra("type"));

        prefs().edit().putBoolean("isStudyGuide", true).commit();
        assertOpens(ActivityLogin.class, launch());

        logIn("1", "zhangwei", "123456");
        prefs().edit().putBoolean("isFirstOpen", false).commit();
        assertOpens(MainActivity.class, launch());
    }

    @Test
    public void afterAnUpdateTheUserIsLoggedInAgainSilently() {
        // Removing permssion and setting isFirstOpen make the splash log in with the stored
        // credentials: it must reach the main screen, clear isFirstOpen and store a permission
        // string containing AlarmButton.
        prefs().edit().putBoolean("isAgreeAgreement", true).putBoolean("isStudyGuide", true)
                .putBoolean("isFirstOpen", true).remove("permssion").commit();
        assertOpens(MainActivity.class, launch());
        assertFalse(prefs().getBoolean("isFirstOpen", true));
        assertTrue(prefs().getString("permssion", "").contains("AlarmButton"));
    }

    @Test
    public void aFailedSilentLoginOpensTheLoginScreen() {
        prefs().edit().putBoolean("isAgreeAgreement", true).putBoolean("isStudyGuide", true)
                .putBoolean("isFirstOpen", true).putString("passWord", "000000").commit();
        assertOpens(ActivityLogin.class, launch());
        assertEquals("用户名或密码错误！", ShadowToast.getTextOfLatestToast());

        // IP is the server address the app reads from the preferences; an unreachable one gives
        // the service-error toast instead of the login error.
        prefs().edit().putString("passWord", "123456").putString("IP", "127.0.0.1:1").commit(); // nothing listens there
        assertOpens(ActivityLogin.class, launch());
        assertEquals("服务异常,请稍后重试!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void agreeingWorksOnlyAfterTheCountdown() {
        ActivityAgreement activity = Robolectric.setupActivity(ActivityAgreement.class);
        Button agree = activity.findViewById(R.id.button);
        // Pressing agree before the countdown ends does nothing.
        agree.performClick();
        assertFalse(activity.isFinishing());

        // The label becomes 同意 only when the countdown ends, within 15 s; the click is then
        // retried inside the condition for up to 2 s until the screen finishes.
        waitFor(15000, () -> agree.getText().toString().equals("同意"));
        waitFor(2000, () -> {
            agree.performClick();
            return activity.isFinishing();
        });
        assertTrue(prefs().getBoolean("isAgreeAgreement", false));
        Intent guide = shadowOf(activity).getNextStartedActivity();
        assertOpens(ActivityGuide.class, guide);
    }

    @Test
    public void theGuideStartsTheAppOnItsLastPageOrOnlyGoesBackFromMine() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityGuide.class).putExtra("type", "0");
        ActivityGuide guide = Robolectric.buildActivity(ActivityGuide.class, intent).setup().get();
        // Type 0 hides the back arrow, and the start button appears on page index 2, the last
        // page.
        assertEquals(View.GONE, guide.findViewById(R.id.iv_back).getVisibility());
        ((ViewPager) guide.findViewById(R.id.viewPager)).setCurrentItem(2, false);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.start_btn).getVisibility());
        guide.findViewById(R.id.start_btn).performClick();
        assertTrue(prefs().getBoolean("isStudyGuide", false));
        Intent login = shadowOf(guide).getNextStartedActivity();
        assertOpens(ActivityLogin.class, login);
        assertEquals("1", login.getStringExtra("item"));

        // Type 1 reuses the same intent: the last page then shows no start button and the back
        // arrow only finishes the guide.
        intent.putExtra("type", "1");
        guide = Robolectric.buildActivity(ActivityGuide.class, intent).setup().get();
        ((ViewPager) guide.findViewById(R.id.viewPager)).setCurrentItem(2, false);
        assertEquals(View.GONE, guide.findViewById(R.id.start_btn).getVisibility());
        guide.findViewById(R.id.iv_back).performClick();
        assertTrue(guide.isFinishing());
    }
}
