/*
 * Login screen that checks both fields are filled, posts them to baseUrl + "mobilelogin" and, when
 * statusCode is "1", stores the user's profile and login flag in the shared preferences before
 * opening MainActivity. The progress dialog opens before the request and is dismissed on both the
 * error and the result path. A long press on the logo opens ActivityIP, so the server can be
 * changed before logging in. The back arrow is shown only when the launching intent carries "item"
 * = "1".
 */
package com.alsaza.dianxiaobao.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alsaza.dianxiaobao.R;
import com.alsaza.dianxiaobao.config.AppConfig;
import com.alsaza.dianxiaobao.application.DianXiaoBaoApplication;
import com.alsaza.dianxiaobao.http.JsonObjectCallback;
import com.alsaza.dianxiaobao.util.StringUtils;
import com.alsaza.dianxiaobao.menu.MainActivity;
import com.alsaza.dianxiaobao.welcome.ActivityGuide;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆界面
 */
public class ActivityLogin extends AppCompatActivity implements View.OnClickListener {

	private Button loginButton;
	private EditText userNameInput; // 用户名
	private EditText passwordInput; // 密码
	private ImageView passwordToggle; // 密码显示切换
	/**
	 * Tracks which mode the toggle switches from: false means masked, so the first tap reveals the
	 * password.
	 */
	private boolean passwordVisible = false; // 密码是否可见
	private ImageView backImage; // 返回按钮
	private ImageView logoImage;
	/**
	 * Created once in initViews and shared by the request and both callbacks, which dismiss it.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initViews();
	}

	private void initViews() {
		progressDialog = new ProgressDialog(this); // 进度弹出框

		backImage = (ImageView)findViewById(R.id.iv_back);
		backImage.setOnClickListener(this);
		// A missing extra yields null, which fails equals(), so the arrow is hidden for any launch
		// other than "item" = "1".
		if(!"1".equals(this.getIntent().getStringExtra("item"))){
			backImage.setVisibility(View.GONE);
		}

		loginButton = (Button)findViewById(R.id.button3);
		loginButton.setOnClickListener(this);

		logoImage = (ImageView)findViewById(R.id.iv_logo); // 长按输入IP地址
		logoImage.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Intent i = new Intent(ActivityLogin.this, ActivityIP.class);
				startActivity(i);
				// Returning false leaves the long press unconsumed; the logo has no click listener
				// here, so nothing else fires.
				return false;
			}
		});

		userNameInput = (EditText)findViewById(R.id.userName);
		passwordInput = (EditText)findViewById(R.id.passWord);
		passwordToggle = (ImageView)findViewById(R.id.iv_passWord);
		passwordToggle.setOnClickListener(this);
		// Only the user name from the last successful login is prefilled; the password field keeps
		// whatever the layout holds.
		userNameInput.setText(DianXiaoBaoApplication.getInstance().getPreferences().getString("userName", ""));
		passwordInput.setSelection(passwordInput.getText().length()); // 设置光标在文字最后
	}

	@Override
	public void onClick(View v) {
		if (v == loginButton) { // 登陆
			// Emptiness is checked on the untrimmed text, so input of only spaces passes here but
			// is sent trimmed to empty.
			if (TextUtils.isEmpty(userNameInput.getText().toString())) {
				Toast.makeText(this, "账号不能为空！", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(passwordInput.getText().toString())) {
				Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
			} else {
				progressDialog.setMessage("正在登录");
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();

				// baseUrl is read when the button is tapped, so a host saved in ActivityIP applies
				// to the next attempt without a restart.
				OkHttpUtils.post().url(AppConfig.baseUrl + "mobilelogin")
						.addParams("userName", userNameInput.getText().toString().trim())
						.addParams("userPassword", passwordInput.getText().toString().trim())
						.build().execute(new JsonObjectCallback() {

					@Override
					public void onResponse(Object response, int id) {
						handleLoginResult((JSONObject) response, id);
					}

					@Override
					public void onError(Call call, Exception e, int id) {
						e.printStackTrace();
						Toast.makeText(ActivityLogin.this, "服务异常,请稍后重试!", Toast.LENGTH_SHORT).show();
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}

					public void handleLoginResult(JSONObject response, int id) {
						try {
							// An empty object or a missing key ends in the generic failure toast.
							// Any statusCode other than "1" shows the server's "message" text
							// instead.
							if (response.length() > 0) {
								Log.v("111111111", "------->" + response.toString());
								if ("1".equals(response.getString("statusCode"))) {
									JSONObject data = response.getJSONObject("resultData");
									SharedPreferences.Editor editor = DianXiaoBaoApplication
											.getInstance().getPreferences().edit();

									// 登陆信息
									editor.putString("userId", data.getString("userId"));
									// The typed name and password are stored, not values from the
									// response; MainActivity.refreshLoginInfo later re-sends
									// exactly these two keys.
									editor.putString("userName", userNameInput.getText().toString().trim());
									editor.putString("passWord", passwordInput.getText().toString().trim());
									editor.putString("realName", data.getString("realName")); // 用户姓名
									editor.putString("userEmail", data.getString("userEmail")); // 邮箱地址
									editor.putString("userTypeName", data.getString("userTypeName")); // 用户类型名称
									editor.putString("orgName", StringUtils.normalize(data.getString("orgName")));
									// MainActivity.initTabs searches this "permssion" string for
									// module names to decide which tabs exist.
									editor.putString("permssion", data.getString("permssion"));
									editor.putBoolean("isLogin", true); // 用户已登录
									// Committed before MainActivity starts, because its onCreate
									// immediately reads "permssion" and "userId".
									editor.commit();

									// Finishes a guide screen that is still alive, so it does not
									// stay in the back stack under MainActivity.
									if (ActivityGuide.instance != null) { // 销毁引导页
										ActivityGuide.instance.finish();
									}

									startActivity(new Intent(ActivityLogin.this, MainActivity.class));
									ActivityLogin.this.finish();
								} else {
									Toast.makeText(ActivityLogin.this, response.getString("message"), Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(ActivityLogin.this, "登陆失败！", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(ActivityLogin.this, "登陆失败！", Toast.LENGTH_SHORT).show();
						}
						// Runs after every branch, including the JSONException path, so the dialog
						// never stays up after a reply arrives.
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				});
			}
		} else if (backImage == v) { // 返回键
			this.finish();
		} else if (passwordToggle == v) { // 切换密码可见
			// Changing the transformation method can move the cursor, so both branches put it back
			// at the end of the text.
			if (passwordVisible) {
			    passwordToggle.setImageResource(R.drawable.login_hint); // 眼睛闭着
                passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordInput.setSelection(passwordInput.getText().length()); // 设置光标在文字最后
            } else {
                passwordToggle.setImageResource(R.drawable.login_show); // 眼睛睁开
                passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                passwordInput.setSelection(passwordInput.getText().length()); // 设置光标在文字最后
            }
            // Flipped only after the new mode is applied, so the flag always matches what the
            // field shows.
            passwordVisible = !passwordVisible;
        }
	}
}
