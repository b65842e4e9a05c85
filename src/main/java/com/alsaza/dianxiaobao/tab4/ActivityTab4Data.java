/*
 * Shows a device's data points, fetched by the serial number in the launching intent, and
 * registers the device with the points the user selects. loadDataPoints maps each returned entry
 * to one of fourteen fixed slots by its propParam and dataIndex, fills the matching value text and
 * adds an ordered ItemDataPoint to dataPoints. The register button asks for confirmation, and then
 * submitRegistration builds a comma-separated id list from fixed positions in dataPoints. It sends
 * that list together with the location and company extras from the intent. On success it
 * broadcasts a list refresh and closes both itself and ActivityTab4DevInfo; on failure it shows a
 * dialog that closes itself after a countdown.
 */
package com.alsaza.dianxiaobao.tab4;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alsaza.dianxiaobao.R;
import com.alsaza.dianxiaobao.application.DianXiaoBaoApplication;
import com.alsaza.dianxiaobao.config.AppConfig;
import com.alsaza.dianxiaobao.entity.ItemDataPoint;
import com.alsaza.dianxiaobao.http.JsonObjectCallback;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc: 选择数据点并注册设备
 */

public class ActivityTab4Data extends AppCompatActivity implements View.OnClickListener {

	private LinearLayout menuLayout;
	private Button registerButton;
	private LinearLayout checkItem1, checkItem2, checkItem3; // 选项布局
	private CheckBox checkBox1, checkBox2, checkBox3;// 选项复选框
	private TextView valueText1, valueText2, valueText3, valueText4, valueText5, valueText6, valueText7, valueText8, valueText9, valueText10, valueText11, valueText12, valueText13, valueText14;

	/**
	 * Filled only by loadDataPoints and sorted once parsing ends; submitRegistration reads it by
	 * position and expects exactly fourteen entries.
	 */
	private List<ItemDataPoint> dataPoints;

	// 对话框
	private AlertDialog countdownDialog;
	/**
	 * Drives the failure dialog's countdown; it is kept in a field so that a new countdown can
	 * cancel the previous one and the dialog's button can stop it.
	 */
	private Timer countdownTimer;
	private Handler handler;

	private AlertDialog.Builder dialogBuilder;
	private Button positiveButton;
	/**
	 * Seconds left on the failure dialog; it is also read when initViews builds the button label,
	 * so that label starts at 5s.
	 */
	private int countdownSeconds = 5; // 倒计时秒数


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab4_data);

		initViews();
		loadDataPoints();
	}

	private void initViews() {
		menuLayout = (LinearLayout)findViewById(R.id.ll_menu);
		menuLayout.setOnClickListener(this);
		registerButton = (Button)findViewById(R.id.btn_register);
		registerButton.setOnClickListener(this);

		checkItem1 = (LinearLayout)findViewById(R.id.ll_check1);
		checkItem2 = (LinearLayout)findViewById(R.id.ll_check2);
		checkItem3 = (LinearLayout)findViewById(R.id.ll_check3);
		checkItem1.setOnClickListener(this);
		checkItem2.setOnClickListener(this);
		checkItem3.setOnClickListener(this);

		checkBox1 = (CheckBox)findViewById(R.id.checkBox1);
		checkBox2 = (CheckBox)findViewById(R.id.checkBox2);
		checkBox3 = (CheckBox)findViewById(R.id.checkBox3);

		valueText1 = (TextView)findViewById(R.id.tv_value1);
		valueText2 = (TextView)findViewById(R.id.tv_value2);
		valueText3 = (TextView)findViewById(R.id.tv_value3);
		valueText4 = (TextView)findViewById(R.id.tv_value4);
		valueText5 = (TextView)findViewById(R.id.tv_value5);
		valueText6 = (TextView)findViewById(R.id.tv_value6);
		valueText7 = (TextView)findViewById(R.id.tv_value7);
		valueText8 = (TextView)findViewById(R.id.tv_value8);
		valueText9 = (TextView)findViewById(R.id.tv_value9);
		valueText10 = (TextView)findViewById(R.id.tv_value10);
		valueText11 = (TextView)findViewById(R.id.tv_value11);
		valueText12 = (TextView)findViewById(R.id.tv_value12);
		valueText13 = (TextView)findViewById(R.id.tv_value13);
		valueText14 = (TextView)findViewById(R.id.tv_value14);

		dataPoints = new ArrayList<>();
		handler = new Handler();

		// Built once and reused, so each call to showCountdownDialog creates a new dialog from it.
		// Because it is not cancelable, back presses and outside taps do not close it; only its
		// button or the countdown does.
		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setCancelable(false);
		dialogBuilder.setTitle("提示").setMessage("该设备注册失败！").
				setPositiveButton("知道了(" + countdownSeconds + "s)", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Stops the countdown when the user closes the dialog early, so that later
						// ticks do not keep updating or dismissing a dialog that is already
						// closed.
						countdownTimer.cancel();
					}
				});
	}

	/**
	 * 加载数据点
	 */
	private void loadDataPoints() {
		OkHttpUtils.get()
			.url(AppConfig.baseUrl + "devLinkApi/getDevDatasForRegister")
			.addParams("serialNumber", getIntent().getStringExtra("serialNumber"))
			.build()
			.execute(new JsonObjectCallback() {
				@Override
				public void onResponse(Object response, int id) {
					handleResponse((JSONObject)response, id);
				}

				@Override
				public void onError(Call call, Exception e, int id) {
					e.printStackTrace();
					Toast.makeText(ActivityTab4Data.this, "服务异常,请稍后重试!", Toast.LENGTH_SHORT).show();
				}

				public void handleResponse(JSONObject jsonObject, int id) {
					try {
						// An empty reply or a statusCode other than "1" only shows a toast and
						// adds nothing; a JSONException part-way through keeps the entries that
						// were added before it.
						if (jsonObject.length() > 0) {
							if ("1".equals(jsonObject.getString("statusCode"))) {
								JSONArray jsonArray = jsonObject.getJSONArray("resultData");
								// Each entry is checked against fourteen propParam/dataIndex
								// conditions in turn. The first match sets its order (1 to 14),
								// stores it, and writes value plus unit into the text view with
								// the same number. An entry that matches none is skipped. Two
								// entries that match the same slot are both stored, which can
								// leave dataPoints at a size other than fourteen.
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject object = jsonArray.getJSONObject(i);
									ItemDataPoint dataPoint = new ItemDataPoint();
									dataPoint.setId(object.getString("dataId"));
									dataPoint.setName(object.getString("dataName"));
									if ("5000".equals(object.getString("propParam"))) {
										dataPoint.setOrder(1);
										dataPoints.add(dataPoint);
										valueText1.setText(object.getString("dataValue") + object.getString("dataUnit"));
									} else if ("5009".equals(object.getString("propParam"))) {
										dataPoint.setOrder(2);
										dataPoints.add(dataPoint);
										valueText2.setText(object.getString("dataValue") + object.getString("dataUnit"));
									} else if ("1001".equals(object.getString("propParam")) && "1".equals(object.getString("dataIndex"))) {
										dataPoint.setOrder(3);
										dataPoints.add(dataPoint);
										valueText3.setText(object.getString("dataValue") + object.getString("dataUnit"));
									} else if ("5004".equals(object.getString("propParam"))) {
										dataPoint.setOrder(4);
										dataPoints.add(dataPoint);
										valueText4.setText(object.getString("dataValue") + object.getString("dataUnit"));
									} else if ("5001".equals(object.getString("propParam"))) {
										dataPoint.setOrder(5);
										dataPoints.add(dataPoint);
										valueText5.setText(object.getString("dataValue") + object.getString("dataUnit"));
									} else if ("5008".equals(object.getString("propParam")) && "13".equals(object.getString("dataIndex"))) {
										dataPoint.setOrder(6);
										dataPoints.add(dataPoint);
										valueText6.setText(object.getString("dataValue") + object.getString("dataUnit"));
									} else if ("1001".equals(object.getString("propParam")) && "3".equals(object.getString("dataIndex"))) {
										dataPoint.setOrder(7);
										dataPoints.add(dataPoint);
										valueText7.setText(object.getString("dataValue") + object.getString("dataUnit"));
									} else if ("5005".equals(object.getString("propParam"))) {
										dataPoint.setOrder(8);
										dataPoints.add(dataPoint);
										valueText8.setText(object.getString("dataValue") + object.getString("dataUnit"));
									} else if ("5002".equals(object.getString("propParam"))) {
										dataPoint.setOrder(9);
										dataPoints.add(dataPoint);
										valueText9.setText(object.getString("dataValue") + object.getString("dataUnit"));
									} else if ("5008".equals(object.getString("propParam")) && "14".equals(object.getString("dataIndex"))) {
										dataPoint.setOrder(10);
										dataPoints.add(dataPoint);
										valueText10.setText(object.getString("dataValue") + object.getString("dataUnit"));
									} else if ("1001".equals(object.getString("propParam")) && "4".equals(object.getString("dataIndex"))) {
										dataPoint.setOrder(11);
										dataPoints.add(dataPoint);
										valueText11.setText(object.getString("dataValue") + object.getString("dataUnit"));
									} else if ("5006".equals(object.getString("propParam"))) {
										dataPoint.setOrder(12);
										dataPoints.add(dataPoint);
										valueText12.setText(object.getString("dataValue") + object.getString("dataUnit"));
									} else if ("5003".equals(object.getString("propParam"))) {
										dataPoint.setOrder(13);
										dataPoints.add(dataPoint);
										valueText13.setText(object.getString("dataValue") + object.getString("dataUnit"));
									} else if ("5008".equals(object.getString("propParam")) && "15".equals(object.getString("dataIndex"))) {
										dataPoint.setOrder(14);
										dataPoints.add(dataPoint);
										valueText14.setText(object.getString("dataValue") + object.getString("dataUnit"));
									}
								}
								// Sorts with ItemDataPoint's own comparison. submitRegistration
								// then reads the list by position: it checks that positions 0 and
								// 1 hold orders 1 and 2, and takes positions 2 to 13 without
								// checking their order.
								Collections.sort(dataPoints);
							} else {
								Toast.makeText(ActivityTab4Data.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(ActivityTab4Data.this, "未获取到数据！", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(ActivityTab4Data.this, "数据异常", Toast.LENGTH_SHORT).show();
					}
				}
			});
	}

	@Override
	public void onClick(View view) {
		if (view == menuLayout) { // 返回
			finish();
		} else if (registerButton == view) { // 注册设备
			showConfirmDialog();
		} else if (view == checkItem1) {
			if (checkBox1.isChecked()) {
				checkBox1.setChecked(false);
			} else {
				checkBox1.setChecked(true);
			}
		} else if (view == checkItem2) {
			if (checkBox2.isChecked()) {
				checkBox2.setChecked(false);
			} else {
				checkBox2.setChecked(true);
			}
		} else if (view == checkItem3) {
			if (checkBox3.isChecked()) {
				checkBox3.setChecked(false);
			} else {
				checkBox3.setChecked(true);
			}
		}
	}

	/**
	 * 显示确认对话框
	 */
	private void showConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle("提示");
		builder.setMessage("确认已正确选择数据点?");
		// Only the "是" button submits; "否" just closes the dialog.
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				submitRegistration();
			}
		});
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 提交注册
	 */
	private void submitRegistration() {
		// Registration goes ahead only when all fourteen points are present and the first two hold
		// orders 1 and 2; otherwise each branch shows the same error toast.
		if (dataPoints.size() == 14) {
			if (dataPoints.get(0).getOrder() == 1) {
				// Positions 0 and 1 are always sent, and each ticked box adds four more. With only
				// the first box ticked, the string holds positions 0 to 5, six ids each followed
				// by a comma.
				String dataIds = dataPoints.get(0).getId() + ",";
				if (dataPoints.get(1).getOrder() == 2) {
					dataIds += dataPoints.get(1).getId() + ",";
					if (checkBox1.isChecked()) {
						dataIds += dataPoints.get(2).getId() + ",";
						dataIds += dataPoints.get(3).getId() + ",";
						dataIds += dataPoints.get(4).getId() + ",";
						dataIds += dataPoints.get(5).getId() + ",";
					}
					if (checkBox2.isChecked()) {
						dataIds += dataPoints.get(6).getId() + ",";
						dataIds += dataPoints.get(7).getId() + ",";
						dataIds += dataPoints.get(8).getId() + ",";
						dataIds += dataPoints.get(9).getId() + ",";
					}
					if (checkBox3.isChecked()) {
						dataIds += dataPoints.get(10).getId() + ",";
						dataIds += dataPoints.get(11).getId() + ",";
						dataIds += dataPoints.get(12).getId() + ",";
						dataIds += dataPoints.get(13).getId() + ",";
					}
					// At least two ids are always appended, so the string always ends in exactly
					// one trailing comma, which is cut off here; for example "a,b," becomes "a,b".
					dataIds = dataIds.substring(0, dataIds.length() - 1);
					// The location and company parameters are copied straight from the extras of
					// the intent that started this screen; userId comes from the stored
					// preferences, with an empty default.
					OkHttpUtils.get()
						.url(AppConfig.baseUrl + "devLinkApi/submitRegisterDev")
						.addParams("userId", DianXiaoBaoApplication.getInstance().getPreferences().getString("userId", ""))
						.addParams("serialNumber", getIntent().getStringExtra("serialNumber"))
						.addParams("lat", getIntent().getStringExtra("lat"))
						.addParams("lng", getIntent().getStringExtra("lng"))
						.addParams("devLocation", getIntent().getStringExtra("devLocation"))
						.addParams("comId", getIntent().getStringExtra("comId"))
						.addParams("comProvince", getIntent().getStringExtra("comProvince"))
						.addParams("comCity", getIntent().getStringExtra("comCity"))
						.addParams("comDistrict", getIntent().getStringExtra("comDistrict"))
						.addParams("dataIds", dataIds)
						.build()
						.execute(new JsonObjectCallback() {
							@Override
							public void onResponse(Object response, int id) {
								handleResponse((JSONObject)response, id);
							}

							@Override
							public void onError(Call call, Exception e, int id) {
								e.printStackTrace();
								Toast.makeText(ActivityTab4Data.this, "服务异常,请稍后重试!", Toast.LENGTH_SHORT).show();
							}

							public void handleResponse(JSONObject jsonObject, int id) {
								try {
									if (jsonObject.length() > 0) {
										// Success means the string "true" under "success"; any
										// other value opens the countdown dialog instead.
										if ("true".equals(jsonObject.getString("success"))) {
											// 发送广播
											Intent refreshIntent = new Intent();
											// Only receivers that hold this permission get the
											// refresh broadcast.
											refreshIntent.setAction("action.tab4_list"); // 区分意图
											sendBroadcast(refreshIntent, "com.alsaza.dianxiaobao.permission.RECV_VIEW_CHANGE");

											// A successful registration closes both the
											// device-info screen, through its static instance
											// field, and this screen.
											ActivityTab4DevInfo.instance.finish();

											Toast.makeText(ActivityTab4Data.this, "设备注册成功！", Toast.LENGTH_SHORT).show();

											finish();
										} else {
											// 弹窗提示
											showCountdownDialog();
										}
									} else {
										Toast.makeText(ActivityTab4Data.this, "未获取到数据！", Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									Toast.makeText(ActivityTab4Data.this, "数据异常", Toast.LENGTH_SHORT).show();
								}
							}
						});
				} else {
					Toast.makeText(ActivityTab4Data.this, "数据点异常！", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(ActivityTab4Data.this, "数据点异常！", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(ActivityTab4Data.this, "数据点异常！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 显示倒计时对话框
	 */
	private void showCountdownDialog() {
		// show() on the builder already creates and shows a new dialog. The positive button is
		// fetched only after this, because the dialog creates its buttons when it is shown.
		countdownDialog = dialogBuilder.show();
		countdownDialog.show();
		countdownSeconds = 5;

		positiveButton = countdownDialog.getButton(AlertDialog.BUTTON_POSITIVE);

		// A timer left over from an earlier failure is cancelled so that two timers never
		// decrement the shared countdownSeconds.
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		countdownTimer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				// Timer runs its tasks on a background thread, so each tick is posted to the
				// handler created in initViews before it touches the button or the dialog.
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Trace from 5: the ticks at 0, 1, 2, 3 and 4 seconds show 5s down to 1s.
						// The tick at 5 seconds finds 0, dismisses the dialog and stops the timer,
						// which leaves countdownSeconds at -1.
						if (countdownSeconds > 0) {
							positiveButton.setText("知道了(" + countdownSeconds + "s)");
						} else {
							countdownDialog.dismiss();
							countdownTimer.cancel();
						}
						countdownSeconds--;
					}
				});
			}
		};
		countdownTimer.schedule(timerTask, 0, 1000); // 每隔1秒更新
	}
}
