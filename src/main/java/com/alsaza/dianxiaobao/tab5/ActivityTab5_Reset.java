/*
 * Changes the user's password. The save button checks the three inputs in order: old password not
 * blank, new password not blank, then new matching repeat. It stops at the first failure with a
 * toast, and otherwise posts userId, old and new password to the server. handleResult reads the
 * reply: on statusCode "1" it stores the new password in preferences and closes the screen,
 * otherwise it shows the server message.
 */
package com.alsaza.dianxiaobao.tab5;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alsaza.dianxiaobao.R;
import com.alsaza.dianxiaobao.application.DianXiaoBaoApplication;
import com.alsaza.dianxiaobao.config.AppConfig;
import com.alsaza.dianxiaobao.http.JsonObjectCallback;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class ActivityTab5_Reset extends AppCompatActivity implements View.OnClickListener {

	private LinearLayout menuLayout;
	private EditText oldPasswordInput;  // 原密码
	private EditText newPasswordInput;  // 新密码
	private EditText repeatPasswordInput; // 确认新密码
	private Button saveButton;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab5_reset);
		initViews();
	}

	private void initViews() {
		menuLayout = (LinearLayout) findViewById(R.id.ll_menu);
		menuLayout.setOnClickListener(this);
		oldPasswordInput = (EditText) findViewById(R.id.et_oldPassword);
		newPasswordInput = (EditText) findViewById(R.id.et_newPassword);
		repeatPasswordInput = (EditText) findViewById(R.id.et_repeatPassword);
		saveButton = (Button) findViewById(R.id.btn_save);
		saveButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == menuLayout) {
			finish();
		} else if (v == saveButton) {
			// Trimmed once and made final so the callback passes exactly the sent value to
			// handleResult. The repeat field is trimmed before comparing too, so " abc" and "abc "
			// match.
			final String newPassword = newPasswordInput.getText().toString().trim();
			if (TextUtils.isEmpty(oldPasswordInput.getText().toString().trim())) {
				Toast.makeText(this, "原密码不能为空！", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(newPassword)) {
				Toast.makeText(this, "新密码不能为空！", Toast.LENGTH_SHORT).show();
			} else if (!newPassword.equals(repeatPasswordInput.getText().toString().trim())) {
				Toast.makeText(this, "两次输入的新密码不一致！", Toast.LENGTH_SHORT).show();
			} else {
				// userId is read from preferences, with "" when it was never saved.
				OkHttpUtils.post().url(AppConfig.baseUrl + "updatePassword")
						.addParams("userId", DianXiaoBaoApplication.getInstance().getPreferences().getString("userId", ""))
						.addParams("oldPassword", oldPasswordInput.getText().toString().trim())
						.addParams("newPassword", newPassword)
						.build().execute(new JsonObjectCallback() {
					@Override
					public void onResponse(Object response, int id) {
						handleResult((JSONObject) response, newPassword);
					}

					@Override
					public void onError(Call call, Exception e, int id) {
						e.printStackTrace();
						Toast.makeText(ActivityTab5_Reset.this, "服务异常,请稍后重试!", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}

	private void handleResult(JSONObject response, String newPassword) {
		try {
			// getString converts a numeric 1 in the JSON to "1", so both a string and a number
			// status match.
			if ("1".equals(response.getString("statusCode"))) {
				// 静默登录使用新密码
				SharedPreferences.Editor editor = DianXiaoBaoApplication.getInstance().getPreferences().edit();
				editor.putString("passWord", newPassword);
				// commit writes synchronously, so the new password is stored before the screen
				// finishes.
				editor.commit();
				Toast.makeText(this, "密码修改成功！", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(this, response.getString("message"), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			// Reached when statusCode, or message on the failure branch, is missing from the
			// reply.
			Toast.makeText(this, "数据异常", Toast.LENGTH_SHORT).show();
		}
	}
}
