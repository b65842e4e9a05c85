/*
 * Drives the login screen against the local backend. Empty fields and a wrong password are refused
 * with toasts, and a good login stores the profile and opens MainActivity. The small controls
 * toggle password visibility and open the address screen.
 */
package com.alsaza.dianxiaobao.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.alsaza.dianxiaobao.R;
import com.alsaza.dianxiaobao.ServerTestBase;
import com.alsaza.dianxiaobao.menu.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class ActivityLoginTest extends ServerTestBase {

    private ActivityLogin activity;

    @Before
    public void open() {
        // Undoes the login that ServerTestBase stored, so the screen starts logged out.
        prefs().edit().remove("userName").remove("userId").remove("realName").putBoolean("isLogin", false).commit();
        activity = Robolectric.setupActivity(ActivityLogin.class);
    }

    private void logInWith(String userName, String password) {
        ((EditText) activity.findViewById(R.id.userName)).setText(userName);
        ((EditText) activity.findViewById(R.id.passWord)).setText(password);
        // The same button is used for every attempt; both fields are replaced each time.
        activity.findViewById(R.id.button3).performClick();
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() {
        logInWith("", "123456");
        // Empty fields are refused before any request is made, so the toast is already there
        // without waiting.
        assertEquals("账号不能为空！", ShadowToast.getTextOfLatestToast());
        logInWith("zhangwei", "");
        assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
        logInWith("zhangwei", "000000");
        // A wrong password needs the server's answer, hence the wait.
        waitFor(() -> "用户名或密码错误！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertFalse(prefs().getBoolean("isLogin", false));
    }

    @Test
    public void aGoodLoginStoresTheProfileAndOpensMain() {
        logInWith("lina", "654321");
        // User 2's credentials; the screen finishes once the answer has been stored.
        waitFor(activity::isFinishing);
        assertEquals("2", prefs().getString("userId", ""));
        assertEquals("李娜", prefs().getString("realName", ""));
        assertEquals("企业用户", prefs().getString("userTypeName", ""));
        // The default of x shows that the key is written with an empty value rather than left out.
        assertEquals("", prefs().getString("orgName", "x"));
        assertEquals("AlarmModule,DeviceModule", prefs().getString("permssion", ""));
        // The typed password is stored as well.
        assertEquals("654321", prefs().getString("passWord", ""));
        assertTrue(prefs().getBoolean("isLogin", false));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // the password travels in the request's body, not in its address
        assertTrue(ShadowLog.getLogsForTag("TAG").stream().anyMatch(log -> log.msg.equals("POST http://" + host + "/api/mobilelogin")));
        // No log line under TAG may contain the password.
        assertFalse(ShadowLog.getLogsForTag("TAG").stream().anyMatch(log -> log.msg.contains("654321")));
    }

    @Test
    public void theEyeShowsThePasswordAndALongPressOnTheLogoOpensTheAddress() {
        EditText password = activity.findViewById(R.id.passWord);
        activity.findViewById(R.id.iv_passWord).performClick();
        // The first tap shows the text, and the second hides it again.
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        activity.findViewById(R.id.iv_passWord).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        activity.findViewById(R.id.iv_logo).performLongClick();
        assertEquals(ActivityIP.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
