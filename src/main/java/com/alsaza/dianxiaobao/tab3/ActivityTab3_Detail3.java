/*
 * Shows one closed alarm in detail and keeps its live data value current. onCreate binds the views
 * and fills them from the launching intent's extras in initViews, which also starts a Timer. Each
 * timer tick posts back through a main-thread Handler to loadActualData, which fetches the value
 * for the "vpaasDevDataId" extra and writes it into valueView. The picture button passes the
 * "closePicUrl" extra on to ActivityTab3_Detail3_Pic, and onDestroy cancels the timer.
 */
package com.alsaza.dianxiaobao.tab3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alsaza.dianxiaobao.R;
import com.alsaza.dianxiaobao.config.AppConfig;
import com.alsaza.dianxiaobao.http.JsonObjectCallback;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityTab3_Detail3 extends Activity implements View.OnClickListener {
    private LinearLayout menuLayout;
    private Button picButton;
    private TextView nameView;
    private TextView companyView;
    private TextView locationView;
    private TextView timeView;
    private TextView contentView;
    private TextView peopleView;
    private TextView meetTimeView;
    private TextView closePeopleView;
    private TextView closeTimeView;
    private TextView alarmNoteView;
    private TextView valueView;
    private TextView alarmValueView;

    /**
     * Created in initViews and cancelled in onDestroy; the handler is created on the main thread
     * so that timer ticks can reach the views.
     */
    private Timer timer;
    private Handler handler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab3_detail3);
        initViews();
        loadActualData();
    }

    /**
     * Sends a GET with dataId taken from the "vpaasDevDataId" extra. It is called from onCreate
     * and from every timer tick, and each response simply overwrites valueView.
     */
    private void loadActualData() {
        OkHttpUtils.get().url(AppConfig.baseUrl + "devLinkApi/getOneActualData")
                .addParams("dataId", getIntent().getStringExtra("vpaasDevDataId"))
                .build().execute(new JsonObjectCallback() {
            @Override
            public void onResponse(Object response, int id) {
                handleResponse((JSONObject) response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // On a network error only the stack trace is printed, so valueView keeps the last
                // value it showed.
                e.printStackTrace();
            }

            public void handleResponse(JSONObject jsonObject, int id) {
                try {
                    if (jsonObject.length() > 0) {
                        // Android's JSONObject.getString turns a boolean true into "true", so this
                        // matches whether the server sends success as a boolean or as a string. An
                        // empty object shows nothing, and a missing key ends the handling through
                        // the catch without touching the view.
                        if ("true".equals(jsonObject.getString("success"))) {
                            // Value and unit are joined with no space, so dataValue 220 and
                            // dataUnit V show as 220V.
                            valueView.setText(jsonObject.getJSONObject("resultData").getString("dataValue") + jsonObject.getJSONObject("resultData").getString("dataUnit"));
                        } else {
                            Toast.makeText(ActivityTab3_Detail3.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                }
            }

        });
    }

    private void initViews() {
        menuLayout = (LinearLayout) findViewById(R.id.ll_menu);
        menuLayout.setOnClickListener(this);
        picButton = (Button) findViewById(R.id.btn_pic);
        picButton.setOnClickListener(this);
        nameView = (TextView) findViewById(R.id.tv_name);
        companyView = (TextView) findViewById(R.id.tv_company);
        locationView = (TextView) findViewById(R.id.tv_location);
        timeView = (TextView) findViewById(R.id.tv_time);
        contentView = (TextView) findViewById(R.id.tv_content);
        peopleView = (TextView) findViewById(R.id.tv_people);
        meetTimeView = (TextView) findViewById(R.id.tv_time2);
        closePeopleView = (TextView) findViewById(R.id.tv_closepeople);
        closeTimeView = (TextView) findViewById(R.id.tv_time3);
        alarmNoteView = (TextView) findViewById(R.id.tv_alarmNote);
        valueView = (TextView) findViewById(R.id.tv_value);
        alarmValueView = (TextView) findViewById(R.id.tv_alarmvalue);
        nameView.setText(getIntent().getStringExtra("alarmStatusName"));
        companyView.setText(getIntent().getStringExtra("companyName"));
        locationView.setText(getIntent().getStringExtra("devLocation"));
        timeView.setText(getIntent().getStringExtra("alarmTime"));
        contentView.setText(getIntent().getStringExtra("alarmContent"));
        peopleView.setText(getIntent().getStringExtra("receiveUser"));
        meetTimeView.setText(getIntent().getStringExtra("alarmMeetTime"));
        closePeopleView.setText(getIntent().getStringExtra("closeUser"));
        closeTimeView.setText(getIntent().getStringExtra("alarmCloseTime"));
        alarmNoteView.setText(getIntent().getStringExtra("alarmNote"));
        alarmValueView.setText(getIntent().getStringExtra("alarmValue") + getIntent().getStringExtra("dataUnit"));

        // Reload the current value every 17 seconds on the main thread
        handler = new Handler();
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask.run executes on the Timer's own background thread, and views may only
                // be changed on the main thread. The load is therefore handed to the Handler,
                // which was created here on the main thread and posts to its looper.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadActualData();
                    }
                });
            }
        };
        // With a zero delay and a 17000 ms period, the first tick comes at once, right after the
        // load started in onCreate, and later ticks follow every 17 seconds until onDestroy.
        timer.schedule(timerTask, 0, 17 * 1000);
    }

    @Override
    public void onClick(View view) {
        // Tapping the menu area closes the screen; the picture button forwards only the
        // comma-separated close picture URLs.
        if (view == menuLayout) {
            this.finish();
        } else if (view == picButton) {
            Intent intent = new Intent(this, ActivityTab3_Detail3_Pic.class);
            intent.putExtra("closePicUrl", getIntent().getStringExtra("closePicUrl"));
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer ends the periodic reloads started in initViews.
        if (timer != null) {
            timer.cancel();
        }
    }
}
