/*
 * Exercises the profile, password-change and agreement screens. Profile fields come from stored
 * preferences; a password change is checked both in the preferences and against the test server by
 * logging in over HTTP directly, bypassing the app.
 */
package com.alsaza.dianxiaobao.tab5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alsaza.dianxiaobao.R;
import com.alsaza.dianxiaobao.ServerTestBase;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class Tab5ScreensTest extends ServerTestBase {

    @Test
    public void userInfoShowsTheStoredProfile() {
        prefs().edit().putString("userTypeName", "运维人员").putString("orgName", "华东电气安全中心")
                .putString("userEmail", "zhangwei@example.com").commit();
        ActivityTab5_UserInfo activity = Robolectric.setupActivity(ActivityTab5_UserInfo.class);
        assertEquals("张伟", ((TextView) activity.findViewById(R.id.tv_realName)).getText().toString());
        assertEquals("zhangwei", ((TextView) activity.findViewById(R.id.tv_userName)).getText().toString());
        assertEquals("运维人员", ((TextView) activity.findViewById(R.id.tv_type)).getText().toString());
        assertEquals("华东电气安全中心", ((TextView) activity.findViewById(R.id.tv_company)).getText().toString());
        assertEquals("zhangwei@example.com", ((TextView) activity.findViewById(R.id.tv_email)).getText().toString());
    }

    /**
     * Fills the old, new and repeated password and presses save; callers check the toast,
     * finishing and stored values.
     */
    private ActivityTab5_Reset reset(String oldPassword, String newPassword, String repeat) {
        ActivityTab5_Reset activity = Robolectric.setupActivity(ActivityTab5_Reset.class);
        ((EditText) activity.findViewById(R.id.et_oldPassword)).setText(oldPassword);
        ((EditText) activity.findViewById(R.id.et_newPassword)).setText(newPassword);
        ((EditText) activity.findViewById(R.id.et_repeatPassword)).setText(repeat);
        activity.findViewById(R.id.btn_save).performClick();
        return activity;
    }

    /**
     * Calls the test server's mobile login endpoint for user zhangwei with the given password and
     * returns the raw response body; a success shows as "statusCode":"1" in it.
     */
    private String login(String password) throws Exception {
        Request request = new Request.Builder().url("http://" + host + "/api/mobilelogin?userName=zhangwei&userPassword=" + password).build();
        return new OkHttpClient().newCall(request).execute().body().string();
    }

    @Test
    public void aPasswordChangeIsStoredAndTheNextLoginNeedsIt() throws Exception {
        // After success the new password must be both in the passWord preference and accepted by
        // the server, while the old one is rejected.
        ActivityTab5_Reset activity = reset("123456", "abc789", "abc789");
        waitFor(activity::isFinishing);
        assertEquals("密码修改成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("abc789", prefs().getString("passWord", ""));
        assertTrue(login("abc789").contains("\"statusCode\":\"1\""));
        assertFalse(login("123456").contains("\"statusCode\":\"1\""));
    }

    @Test
    public void differentNewPasswordsOrAWrongOldOneChangeNothing() {
        ActivityTab5_Reset activity = reset("123456", "abc789", "abc780");
        // The mismatch toast is already showing when the click returns, with no wait.
        assertEquals("两次输入的新密码不一致！", ShadowToast.getTextOfLatestToast());

        activity = reset("000000", "abc789", "abc789");
        // A wrong old password is only reported after waiting, and leaves both the stored
        // preference and the first server user's password at 123456.
        waitFor(() -> "原密码错误！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertEquals("123456", prefs().getString("passWord", ""));
        assertEquals("123456", server.state().getAsJsonArray("users").get(0).getAsJsonObject().get("userPassword").getAsString());
    }

    @Test
    public void agreementShowsTheUserAgreement() throws Exception {
        ActivityTab5Agreement activity = Robolectric.setupActivity(ActivityTab5Agreement.class);
        WebView webView = activity.findViewById(R.id.webView1);
        // The screen loads the bundled asset page; opening the asset as well ensures the file
        // exists and is not empty.
        assertEquals("file:///android_asset/userAgreement.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(activity.getAssets().open("userAgreement.html").available() > 0);
    }
}
