/*
 * Shows the signed-in user's profile from the app's shared preferences: real name, user name, user
 * type, organisation and email. Nothing is fetched from the network, so the values are only as
 * current as what was last saved. Tapping the menu bar closes the screen.
 */
package com.alsaza.dianxiaobao.tab5;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsaza.dianxiaobao.R;
import com.alsaza.dianxiaobao.application.DianXiaoBaoApplication;

/**
 * 个人信息：显示登录时保存的用户资料
 */
public class ActivityTab5_UserInfo extends AppCompatActivity implements View.OnClickListener {

	private LinearLayout menuLayout;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab5_userinfo);
		initViews();
	}

	private void initViews() {
		menuLayout = (LinearLayout) findViewById(R.id.ll_menu);
		menuLayout.setOnClickListener(this);

		// Each key falls back to "" when it is absent, so a key that was never written shows as an
		// empty field rather than failing.
		SharedPreferences preferences = DianXiaoBaoApplication.getInstance().getPreferences();
		((TextView) findViewById(R.id.tv_realName)).setText(preferences.getString("realName", ""));
		((TextView) findViewById(R.id.tv_userName)).setText(preferences.getString("userName", ""));
		((TextView) findViewById(R.id.tv_type)).setText(preferences.getString("userTypeName", ""));
		((TextView) findViewById(R.id.tv_company)).setText(preferences.getString("orgName", ""));
		((TextView) findViewById(R.id.tv_email)).setText(preferences.getString("userEmail", ""));
	}

	@Override
	public void onClick(View v) {
		if (v == menuLayout) {
			finish();
		}
	}
}
