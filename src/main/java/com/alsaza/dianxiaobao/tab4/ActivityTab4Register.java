/*
 * Looks up a device by serial number, which is prefilled when the starting intent carries one, and
 * acts on the server's status code. On success it opens ActivityTab4DevInfo with the returned
 * serial and model numbers and closes this screen. An already-registered code shows a dialog that
 * cannot be cancelled and that closes the screen after a five-second countdown or a tap. The
 * countdown runs on a Timer thread and posts each tick through a Handler to the main thread. The
 * Timer is cancelled before a new countdown starts and again in onDestroy.
 */
package com.alsaza.dianxiaobao.tab4;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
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

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityTab4Register extends AppCompatActivity implements View.OnClickListener {
	private LinearLayout backLayout;

	private EditText serialEdit;
	private Button registerButton;

	private Handler handler;
	private AlertDialog.Builder dialogBuilder;
	private AlertDialog dialog;
	private Button dialogButton;
	private Timer timer;
	/**
	 * Seconds left on the dialog button; reset to 5 each time the dialog opens.
	 */
	private int countdown = 5;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab4_register);
		initViews();
	}

	private void initViews() {
		backLayout = (LinearLayout) findViewById(R.id.ll_menu);
		backLayout.setOnClickListener(this);

		serialEdit = (EditText) findViewById(R.id.et_number);
		// 扫码得到的序列号
		if (getIntent().getStringExtra("serialNumber") != null) {
			serialEdit.setText(getIntent().getStringExtra("serialNumber"));
		}
		registerButton = (Button) findViewById(R.id.btn_register);
		registerButton.setOnClickListener(this);

		// Created on the main thread during onCreate, so posted runnables run there and may change
		// views.
		handler = new Handler();

		dialogBuilder = new AlertDialog.Builder(this);
		// The dialog cannot be cancelled, so only the button or the countdown closes it, and
		// either one finishes the activity.
		dialogBuilder.setCancelable(false);
		dialogBuilder.setTitle("提示");
		dialogBuilder.setMessage("该设备已被注册！");
		dialogBuilder.setPositiveButton("知道了(5s)", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View view) {
		if (view == backLayout) {
			finish();
		} else if (view == registerButton) {
			submitSerial();
		}
	}

	private void submitSerial() {
		// Empty input is refused before any request is sent, and the value that is sent is
		// trimmed.
		if (TextUtils.isEmpty(serialEdit.getText().toString())) {
			Toast.makeText(ActivityTab4Register.this, "设备序列号不能为空！", Toast.LENGTH_SHORT).show();
			return;
		}
		OkHttpUtils.get()
				.url(AppConfig.baseUrl + "devLinkApi/getRegisterDevByNo")
				.addParams("userId", DianXiaoBaoApplication.getInstance().getPreferences().getString("userId", ""))
				.addParams("serialNumber", serialEdit.getText().toString().trim())
				.build()
				.execute(new JsonObjectCallback() {
					@Override
					public void onResponse(Object response, int id) {
						handleResponse((JSONObject) response, id);
					}

					@Override
					public void onError(Call call, Exception e, int id) {
						e.printStackTrace();
						Toast.makeText(ActivityTab4Register.this, "服务异常,请稍后重试!", Toast.LENGTH_SHORT).show();
					}

					public void handleResponse(JSONObject response, int id) {
						try {
							// length counts keys, so an empty object gets the no-data toast.
							if (response.length() > 0) {
								// statusCode is compared as a string: "1" continues to the details
								// screen, "2000" and "2001" get their own handling, and any other
								// code shows the server's message.
								if ("1".equals(response.getString("statusCode"))) {
									JSONObject jsonObject = response.getJSONObject("resultData");
									Intent intent = new Intent(ActivityTab4Register.this, ActivityTab4DevInfo.class);
									intent.putExtra("serialNumber", jsonObject.getString("serialNumber"));
									intent.putExtra("modelNumber", jsonObject.getString("modelNumber"));
									startActivity(intent);
									// Finishing removes this screen, so going back from the next
									// screen does not return here.
									finish();
								} else if ("2000".equals(response.getString("statusCode"))) {
									Toast.makeText(ActivityTab4Register.this, "设备不存在！", Toast.LENGTH_SHORT).show();
								} else if ("2001".equals(response.getString("statusCode"))) {
									showAlreadyRegisteredDialog();
								} else {
									Toast.makeText(ActivityTab4Register.this, response.getString("message"), Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(ActivityTab4Register.this, "未获取到数据！", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Toast.makeText(ActivityTab4Register.this, "数据异常", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	private void showAlreadyRegisteredDialog() {
		dialog = dialogBuilder.show();
		dialog.show();
		countdown = 5;
		// The button exists only once the dialog is shown, so it is fetched after show.
		dialogButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		// Cancels any countdown still running from an earlier lookup, so two timers never drive
		// the same fields.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (countdown > 0) {
							dialogButton.setText("知道了(" + countdown + "s)");
						} else {
							dialog.dismiss();
							finish();
						}
						countdown--;
					}
				});
			}
		};
		// The first tick runs at once and then every 1000 ms. Ticks show 5s down to 1s, and the
		// sixth tick, about five seconds in, finds countdown at 0 and dismisses the dialog and
		// finishes.
		timer.schedule(timerTask, 0, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer so no tick is posted after the activity is destroyed.
		if (timer != null) {
			timer.cancel();
		}
	}
}
