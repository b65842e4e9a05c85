/*
 * Alarm detail screen. The alarm's name, company, location, time, content and alarm value come
 * from intent extras. The current reading is fetched from devLinkApi/getOneActualData and
 * refreshed every 17 seconds by a Timer. Users whose "permssion" preference contains "AlarmButton"
 * can accept the alarm through alarmApi/saveAdvance; success broadcasts four refresh actions and
 * closes the screen, and failure shows a dialog that counts down and closes itself. Both timers
 * run off the main thread and post their work through handler, which initViews creates before
 * scheduling, and onDestroy cancels them.
 */
package com.alsaza.dianxiaobao.tab3;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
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

public class ActivityTab3_Detail1 extends Activity implements View.OnClickListener {

    //菜单切换布局
    private LinearLayout ll_menu;
    //接警布局
    private Button btn_pic;
    //报警内容相关
    private TextView tv_name;
    private TextView tv_company;
    private TextView tv_location;
    private TextView tv_time;
    private TextView tv_content;
    private TextView tv_value;
    private TextView tv_alarmvalue;

    /**
     * Created on the main thread, so Runnables posted from Timer threads run there and may touch
     * views.
     */
    private Handler handler;
    /**
     * Polls the current reading; cancelled in onDestroy.
     */
    private Timer timer;

    /**
     * Reused builder; each failure creates a new dialog from it.
     */
    private AlertDialog.Builder errorDialog;
    private Button okButton;
    private AlertDialog alertDialog;
    /**
     * Drives the failure dialog countdown; replaced on each failure and cancelled in onDestroy.
     */
    private Timer countdownTimer;
    /**
     * Seconds shown on the dialog button; reset to 5 by showAlarmFailDialog and decremented once
     * per tick.
     */
    private int countdownSeconds = 5;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab3_detail1);
        initViews();
        loadActualData();
    }
    private void loadActualData()
    {
        // The device data id comes from the "vpaasDevDataId" extra; every response simply
        // overwrites tv_value.
        OkHttpUtils.get().url(AppConfig.baseUrl+"devLinkApi/getOneActualData").
                addParams("dataId", getIntent().getStringExtra("vpaasDevDataId")).
                build().
                execute(new JsonObjectCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        handleActualData((JSONObject) response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed poll is only logged; tv_value keeps its last text and the next
                        // timer tick tries again.
                        e.printStackTrace();
                    }

                    public void handleActualData(JSONObject json, int id) {
                        try {
                            // An empty object is ignored. getString returns the text form of the
                            // value, so both a JSON string and a boolean true match "true".
                            if (json.length() > 0) {
                                String success = json.getString("success");
                                if ("true".equals(success)) {
                                    // The reading is the value text followed by the unit text,
                                    // e.g. dataValue "12" and dataUnit "A" show "12A".
                                    tv_value.setText(json.getJSONObject("resultData").getString("dataValue")+json.getJSONObject("resultData").getString("dataUnit"));
                                } else {
                                    Toast.makeText(ActivityTab3_Detail1.this, json.getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            Toast.makeText(ActivityTab3_Detail1.this, "数据异常", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void initViews() {
        ll_menu = (LinearLayout) findViewById(R.id.ll_menu);
        ll_menu.setOnClickListener(this);

        btn_pic = (Button) findViewById(R.id.btn_pic);
        btn_pic.setOnClickListener(this);
        //权限验证
        if(DianXiaoBaoApplication.getInstance().getPreferences().getString("permssion","").indexOf("AlarmButton") == -1){
            btn_pic.setVisibility(View.GONE);
        }

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_company = (TextView) findViewById(R.id.tv_company);
        tv_location = (TextView) findViewById(R.id.tv_location);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_value = (TextView) findViewById(R.id.tv_value);
        tv_alarmvalue = (TextView) findViewById(R.id.tv_alarmvalue);

        //报警内容事先准备好
        tv_name.setText(getIntent().getStringExtra("alarmStatusName"));
        tv_company.setText(getIntent().getStringExtra("companyName"));
        tv_location.setText(getIntent().getStringExtra("devLocation"));
        tv_time.setText(getIntent().getStringExtra("alarmTime"));
        tv_content.setText(getIntent().getStringExtra("alarmContent"));
        tv_alarmvalue.setText(getIntent().getStringExtra("alarmValue")+getIntent().getStringExtra("dataUnit"));

        errorDialog = new AlertDialog.Builder(this);
        errorDialog.setCancelable(false);
        errorDialog.setTitle("提示");
        errorDialog.setMessage("接警操作失败！");
        // The label starts at 5 seconds to match the first countdown tick; the empty listener
        // leaves closing to the button's default dismiss.
        errorDialog.setPositiveButton("知道了(5s)", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        handler = new Handler();
        timer = new Timer();
        // TimerTask runs on the Timer's own thread, so it posts loadActualData to handler; it is
        // scheduled with no delay and a 17000 ms period, so the first poll fires at once.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadActualData();
                    }
                });
            }
        };
        //每17秒刷新一次
        //开启定时器
        timer.schedule(task, 0L, 17000L);
    }


    /**
     * A click on ll_menu closes the screen; btn_pic sends the stored userId and the alarmId extra
     * to saveAdvance.
     */
    @Override
    public void onClick(View v) {
        if (v == ll_menu) {
            finish();
        } else if (v == btn_pic)
        {
            //接警
            OkHttpUtils.get().url(AppConfig.baseUrl+"alarmApi/saveAdvance").
                    addParams("userId", DianXiaoBaoApplication.getInstance().getPreferences().getString("userId","")).
                    addParams("alarmId", getIntent().getStringExtra("alarmId")).
                    build().
                    execute(new JsonObjectCallback() {
                        @Override
                        public void onResponse(Object response, int id) {
                            handleSaveAdvance((JSONObject) response, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            e.printStackTrace();
                            Toast.makeText(ActivityTab3_Detail1.this, "服务异常,请稍后重试!", Toast.LENGTH_SHORT).show();
                        }

                        public void handleSaveAdvance(JSONObject json, int id) {
                            try {
                                if (json.length() > 0) {
                                    String success = json.getString("success");
                                    if ("true".equals(success)) {

                                        //接警成功后，通知报警列表和报警统计页面刷新
                                        Intent listIntent = new Intent();
                                        // Sent with a receiver permission, so only receivers that
                                        // hold com.alsaza.dianxiaobao.permission.RECV_VIEW_CHANGE
                                        // get these four actions.
                                        listIntent.setAction("action.tab3_list");
                                        sendBroadcast(listIntent,"com.alsaza.dianxiaobao.permission.RECV_VIEW_CHANGE");

                                        Intent count1Intent = new Intent();
                                        count1Intent.setAction("action.tab3_count1");
                                        sendBroadcast(count1Intent,"com.alsaza.dianxiaobao.permission.RECV_VIEW_CHANGE");

                                        Intent count2Intent = new Intent();
                                        count2Intent.setAction("action.tab3_count2");
                                        sendBroadcast(count2Intent,"com.alsaza.dianxiaobao.permission.RECV_VIEW_CHANGE");

                                        Intent count3Intent = new Intent();
                                        count3Intent.setAction("action.tab3_count3");
                                        sendBroadcast(count3Intent,"com.alsaza.dianxiaobao.permission.RECV_VIEW_CHANGE");
                                        Toast.makeText(ActivityTab3_Detail1.this, "接警成功！", Toast.LENGTH_SHORT).show();
                                        // The screen closes only on success; a false success shows
                                        // the countdown dialog and the screen stays open for
                                        // another try.
                                        ActivityTab3_Detail1.this.finish();
                                    } else {
                                        showAlarmFailDialog();
                                    }
                                }
                                else {
                                    Toast.makeText(ActivityTab3_Detail1.this, "未获取到数据！", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                Toast.makeText(ActivityTab3_Detail1.this, "数据异常", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    /**
     * getButton is called only after the dialog is shown, since AlertDialog creates its buttons on
     * show and returns null before that.
     */
    private void showAlarmFailDialog()
    {
        alertDialog = errorDialog.show();
        alertDialog.show();
        countdownSeconds = 5;
        okButton = alertDialog
                .getButton(DialogInterface.BUTTON_POSITIVE);

        // Cancelling the old timer keeps two countdowns from running against the shared
        // countdownSeconds after repeated failures.
        if(countdownTimer != null)
        {
            countdownTimer.cancel();
        }
        countdownTimer = new Timer();
        TimerTask countdownTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        // Ticks run at 0, 1, 2, 3 and 4 seconds and show 5 down to 1; the tick at
                        // 5 seconds, with the counter at 0, dismisses the dialog.
                        if(countdownSeconds > 0)
                        {
                            okButton.setText("知道了(" + countdownSeconds + "s)");
                        }
                        else
                        {
                            alertDialog.dismiss();
                        }
                        countdownSeconds --;
                    }
                });
            }
        };
        //每一秒执行一次
        countdownTimer.schedule(countdownTask, 0L, 1000L);
    }

    /**
     * Cancelling both timers stops further posts to handler after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(countdownTimer != null)
        {
            countdownTimer.cancel();
        }

        if(timer != null)
        {
            timer.cancel();
        }
    }
}
