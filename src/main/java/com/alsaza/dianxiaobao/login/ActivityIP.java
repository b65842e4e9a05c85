package com.alsaza.dianxiaobao.login;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alsaza.dianxiaobao.R;
import com.alsaza.dianxiaobao.config.AppConfig;
import com.alsaza.dianxiaobao.application.DianXiaoBaoApplication;

/**
 * 登陆IP地址配置
 */
public class ActivityIP extends AppCompatActivity implements View.OnClickListener{

	private LinearLayout menuLayout;
	private Button saveButton; // 保存按钮
	private EditText ipInput; // IP地址输入框
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_ip);
		initViews();
	}
	
	/**
	 * 初始化组件
	 */
	private void initViews() {
		menuLayout = (LinearLayout)findViewById(R.id.ll_menu);
		menuLayout.setOnClickListener(this);

		saveButton = (Button)findViewById(R.id.tv_save);
		saveButton.setOnClickListener(this);
		
		ipInput = (EditText)findViewById(R.id.editText1);
		// Prefills the field with the saved host, or leaves it empty when none has been stored
		// yet.
		ipInput.setText(DianXiaoBaoApplication.getInstance().getPreferences().getString("IP", ""));
	}

	@Override
	public void onClick(View v) {
		if (v == saveButton) { // 配置IP地址
			SharedPreferences.Editor editor = DianXiaoBaoApplication
					.getInstance().getPreferences().edit();

			// IP地址
			editor.putString("IP", ipInput.getText().toString().trim());
			// commit() writes before returning, so the value read back just below is the one saved
			// here.
			editor.commit();

			AppConfig.baseUrl = "http://" + DianXiaoBaoApplication
					.getInstance().getPreferences().getString("IP", "") + "/api/";

			Toast.makeText(this, "配置成功!", Toast.LENGTH_SHORT).show();
			this.finish();
		} else if (v == menuLayout) {
			this.finish();
		}
	}
}
