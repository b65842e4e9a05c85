/*
 * Decides the first screen on each start. onStart checks permissions through PermissionChecker and
 * requests a missing one. Once nothing is reported missing, it initialises the application and
 * routes by stored flags in this order: agreement, guide, login state, first open. A logged-in
 * first open triggers a silent re-login with the stored user name and password. On success it
 * saves the returned userId and permssion with the login flags and opens the main screen; any
 * failure falls back to the login screen. Every route finishes the splash.
 */
package com.alsaza.dianxiaobao.welcome;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.alsaza.dianxiaobao.R;
import com.alsaza.dianxiaobao.config.AppConfig;
import com.alsaza.dianxiaobao.application.DianXiaoBaoApplication;
import com.alsaza.dianxiaobao.http.JsonObjectCallback;
import com.alsaza.dianxiaobao.util.PermissionChecker;
import com.alsaza.dianxiaobao.login.ActivityLogin;
import com.alsaza.dianxiaobao.menu.MainActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySplash extends Activity {
    /**
     * Created with the activity itself for both arguments.
     */
    private PermissionChecker permissionChecker = new PermissionChecker(this, this);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs the check every time the activity becomes visible, not only on creation.
        checkPermissions();
    }

    private void checkPermissions() {
        String deniedPermission = permissionChecker.findDeniedPermission();
        // Routing happens only when the checker returns an empty name. Any other value is passed
        // to requestPermissions with request code 1.
        if ("".equals(deniedPermission)) {
            Log.v("Login", "有权限");
                DianXiaoBaoApplication.getInstance().initApp();
                enterApp();
        } else {
            Log.v("Login", "没有权限");
            permissionChecker.requestPermissions(1, deniedPermission);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any refused permission closes the splash at once, so every requested permission must be
        // granted to get in.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults.length > 0 && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                finish();
                return;
            }
        }
        // After a full grant the checker is asked again, so anything still missing is requested in
        // another round.
        String deniedPermission = permissionChecker.findDeniedPermission();
        Log.v("Login", "返回权限申请结果");
        if ("".equals(deniedPermission)) {
            Log.v("Login", "有权限了");
                DianXiaoBaoApplication.getInstance().initApp();
                enterApp();
        } else {
            Log.v("Login", "还没有权限");
            permissionChecker.requestPermissions(1, deniedPermission);
        }
    }

    private void enterApp() {
        // Each flag is read with a default, so a fresh install (no flags stored) goes to the
        // agreement screen first.
        if (!DianXiaoBaoApplication.getInstance().getPreferences().getBoolean("isAgreeAgreement", false)) {
            startActivity(new Intent(this, ActivityAgreement.class));
            this.finish();
        } else if (!DianXiaoBaoApplication.getInstance().getPreferences().getBoolean("isStudyGuide", false)) {
            Intent intent = new Intent(this, ActivityGuide.class);
            intent.putExtra("type", "0");
            startActivity(intent);
            this.finish();
        } else {
            if (DianXiaoBaoApplication.getInstance().getPreferences().getBoolean("isLogin", false)) {
                // isFirstOpen defaults to true, and this class sets it false only after a
                // successful silent login, so that login is tried again on later launches until
                // one succeeds.
                if (DianXiaoBaoApplication.getInstance().getPreferences().getBoolean("isFirstOpen",true)) {
                    reloginUser();
                }else {
                    startActivity(new Intent(ActivitySplash.this, MainActivity.class));
                    this.finish();
                }
            } else {
                openLogin();
            }
        }
    }

    // 未登录或静默登录失败时转到登录页
    private void openLogin() {
        Intent intent = new Intent(this, ActivityLogin.class);
        intent.putExtra("item", "0");
        startActivity(intent);
        this.finish();
    }

    private void reloginUser() {
        Log.v("1111", "--------------->reGetUserPermssion");
        // Posts to the mobilelogin endpoint under AppConfig.baseUrl with the saved userName and
        // passWord preferences, each defaulting to an empty string.
        OkHttpUtils.post()
                .url(AppConfig.baseUrl + "mobilelogin")
                .addParams("userName", DianXiaoBaoApplication.getInstance().getPreferences().getString("userName", ""))
                .addParams("userPassword", DianXiaoBaoApplication.getInstance().getPreferences().getString("passWord", ""))
                .build().execute(new JsonObjectCallback() {
            @Override
            public void onResponse(Object response, int id) {
                // The cast assumes JsonObjectCallback delivers a JSONObject.
                parseResponse((JSONObject) response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
                Toast.makeText(ActivitySplash.this, "服务异常,请稍后重试!", Toast.LENGTH_SHORT).show();
                openLogin();
            }

            public void parseResponse(JSONObject response, int id) {
                try {
                    // Success needs a non-empty object whose statusCode string is "1". A missing
                    // key makes getString or getJSONObject throw JSONException, which lands in the
                    // catch and also opens login.
                    if (response.length() > 0 && "1".equals(response.getString("statusCode"))) {
                        JSONObject jsonObject = response.getJSONObject("resultData");
                        SharedPreferences.Editor editor = DianXiaoBaoApplication.getInstance().getPreferences().edit();
                        editor.putString("userId", jsonObject.getString("userId"));
                        // The key matches the response field name exactly, spelling included.
                        editor.putString("permssion", jsonObject.getString("permssion"));
                        editor.putBoolean("isLogin", true);
                        editor.putBoolean("isFirstOpen",false);
                        editor.commit();
                        ActivitySplash.this.startActivity(new Intent(ActivitySplash.this, MainActivity.class));
                        ActivitySplash.this.finish();
                    } else {
                        // Shows the server's message before falling back to login. If message is
                        // missing, the JSONException path opens login without the toast.
                        Toast.makeText(ActivitySplash.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                        openLogin();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    openLogin();
                }
            }
        });
    }
}
