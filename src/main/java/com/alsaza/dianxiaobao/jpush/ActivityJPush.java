/*
 * Opened from a tapped push notification, this activity fetches one alarm's details by alarmId and
 * forwards them to one of three detail screens chosen by the alarm's status, then closes itself.
 * onCreate sets the layout, calls initApp on the application singleton, and starts a GET request
 * whose userId comes from that singleton's preferences. The response callback checks success,
 * reads resultData, picks a screen from alarmStatus and copies fields into its intent extras. The
 * activity finishes after every response, including unknown statuses and parse errors. On a
 * network error it finishes without showing anything.
 */
package com.alsaza.dianxiaobao.jpush;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.alsaza.dianxiaobao.R;
import com.alsaza.dianxiaobao.application.DianXiaoBaoApplication;
import com.alsaza.dianxiaobao.config.AppConfig;
import com.alsaza.dianxiaobao.http.JsonObjectCallback;
import com.alsaza.dianxiaobao.util.StringUtils;
import com.alsaza.dianxiaobao.tab3.ActivityTab3_Detail1;
import com.alsaza.dianxiaobao.tab3.ActivityTab3_Detail2;
import com.alsaza.dianxiaobao.tab3.ActivityTab3_Detail3;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is registered as a click listener by type, but onClick has an empty body, so any
 * click sent to it has no effect.
 */
public class ActivityJPush extends AppCompatActivity implements View.OnClickListener {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jpush);
        // initApp must run before loadAlarmDetail, which reads userId from the same application
        // instance's preferences.
        DianXiaoBaoApplication.getInstance().initApp();
        loadAlarmDetail();
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * userId falls back to an empty string when no value is stored. alarmId is the extra set by
     * the push receiver when it starts this activity; getStringExtra returns null if it is
     * missing.
     */
    private void loadAlarmDetail() {
        OkHttpUtils.get().url(AppConfig.baseUrl + "alarmApi/selectAlarmDetail")
                .addParams("userId", DianXiaoBaoApplication.getInstance().getPreferences().getString("userId", ""))
                .addParams("alarmId", getIntent().getStringExtra("alarmId"))
                .build().execute(new JsonObjectCallback() {
            // Casts the parsed response to JSONObject, so the callback must deliver that type or a
            // ClassCastException is thrown.
            @Override
            public void onResponse(Object response, int id) {
                handleDetailResponse((JSONObject) response, id);
            }

            // Finishing here keeps the activity from staying open with no data after a failed
            // request.
            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
                ActivityJPush.this.finish();
            }

            // Runs on the response. The flow is: check success, choose a screen by status, fill
            // extras, start the screen. Every path then reaches the single finish at the end.
            public void handleDetailResponse(JSONObject response, int id) {
                try {
                    // An empty object or a success value other than "true" skips all screens.
                    // Android's getString turns a JSON boolean true into "true", so both the
                    // string and the boolean forms pass. A missing success key throws and shows
                    // the error toast.
                    if (response.length() > 0 && "true".equals(response.getString("success"))) {
                        JSONObject resultData = response.getJSONObject("resultData");
                        // Statuses 0 and 1 share the first screen. Status 2 adds receiveUser and
                        // alarmMeetTime. Status 4 adds the close fields and the note. Any other
                        // value, for example ALARMSTATUS3, hits default, and no screen opens.
                        switch (resultData.getString("alarmStatus")) {
                            case "ALARMSTATUS0":
                            case "ALARMSTATUS1": {
                                Intent intent = new Intent(ActivityJPush.this, ActivityTab3_Detail1.class);
                                // Every key read here must be present in resultData, including
                                // those wrapped in normalize. One absent key throws JSONException,
                                // no screen is started, and a data error is shown.
                                intent.putExtra("alarmId", resultData.getString("alarmId"));
                                // Fields passed through normalize differ between keys, and each
                                // screen expects the same keys under the same extra names, so a
                                // renamed key must change on both sides.
                                intent.putExtra("alarmStatusName", resultData.getString("alarmStatusName"));
                                intent.putExtra("companyName", StringUtils.normalize(resultData.getString("companyName")));
                                intent.putExtra("devLocation", StringUtils.normalize(resultData.getString("devLocation")));
                                intent.putExtra("alarmTime", resultData.getString("alarmTime"));
                                intent.putExtra("alarmContent", resultData.getString("alarmContent"));
                                intent.putExtra("alarmValue", StringUtils.normalize(resultData.getString("alarmValue")));
                                intent.putExtra("dataUnit", StringUtils.normalize(resultData.getString("dataUnit")));
                                intent.putExtra("vpaasDevDataId", StringUtils.normalize(resultData.getString("vpaasDevDataId")));
                                // The detail screen starts first and this activity finishes
                                // afterwards, so pressing back from the detail screen does not
                                // return to this one.
                                ActivityJPush.this.startActivity(intent);
                                break;
                            }
                            // Same keys as the first case plus receiveUser and alarmMeetTime, all
                            // read with getString, so both must be present for this status.
                            case "ALARMSTATUS2": {
                                Intent intent = new Intent(ActivityJPush.this, ActivityTab3_Detail2.class);
                                intent.putExtra("alarmId", resultData.getString("alarmId"));
                                intent.putExtra("alarmStatusName", resultData.getString("alarmStatusName"));
                                intent.putExtra("companyName", StringUtils.normalize(resultData.getString("companyName")));
                                intent.putExtra("devLocation", StringUtils.normalize(resultData.getString("devLocation")));
                                intent.putExtra("alarmTime", resultData.getString("alarmTime"));
                                intent.putExtra("alarmContent", resultData.getString("alarmContent"));
                                intent.putExtra("receiveUser", resultData.getString("receiveUser"));
                                intent.putExtra("alarmMeetTime", resultData.getString("alarmMeetTime"));
                                intent.putExtra("alarmValue", StringUtils.normalize(resultData.getString("alarmValue")));
                                intent.putExtra("dataUnit", StringUtils.normalize(resultData.getString("dataUnit")));
                                intent.putExtra("vpaasDevDataId", StringUtils.normalize(resultData.getString("vpaasDevDataId")));
                                ActivityJPush.this.startActivity(intent);
                                break;
                            }
                            // Longest key set: adds closeUser, alarmCloseTime, closePicUrl and
                            // alarmNote. Any one of these missing makes the whole case fail with
                            // the error toast.
                            case "ALARMSTATUS4": {
                                Intent intent = new Intent(ActivityJPush.this, ActivityTab3_Detail3.class);
                                intent.putExtra("alarmId", resultData.getString("alarmId"));
                                intent.putExtra("alarmStatusName", resultData.getString("alarmStatusName"));
                                intent.putExtra("companyName", StringUtils.normalize(resultData.getString("companyName")));
                                intent.putExtra("devLocation", StringUtils.normalize(resultData.getString("devLocation")));
                                intent.putExtra("alarmTime", resultData.getString("alarmTime"));
                                intent.putExtra("alarmContent", resultData.getString("alarmContent"));
                                intent.putExtra("receiveUser", resultData.getString("receiveUser"));
                                intent.putExtra("alarmMeetTime", resultData.getString("alarmMeetTime"));
                                intent.putExtra("closeUser", resultData.getString("closeUser"));
                                intent.putExtra("alarmCloseTime", resultData.getString("alarmCloseTime"));
                                intent.putExtra("closePicUrl", resultData.getString("closePicUrl"));
                                intent.putExtra("alarmNote", resultData.getString("alarmNote"));
                                intent.putExtra("alarmValue", StringUtils.normalize(resultData.getString("alarmValue")));
                                intent.putExtra("dataUnit", StringUtils.normalize(resultData.getString("dataUnit")));
                                intent.putExtra("vpaasDevDataId", StringUtils.normalize(resultData.getString("vpaasDevDataId")));
                                ActivityJPush.this.startActivity(intent);
                                break;
                            }
                            // Unknown statuses fall through silently; the user sees nothing and
                            // the activity still closes.
                            default:
                                break;
                        }
                    }
                } catch (JSONException e) {
                    // Also reached when alarmStatus or resultData is absent. No screen starts on
                    // this path.
                    e.printStackTrace();
                    Toast.makeText(ActivityJPush.this, "数据异常", Toast.LENGTH_SHORT).show();
                }
                // Placed after the try so it runs on success, on an unmatched status and after a
                // JSON error alike.
                ActivityJPush.this.finish();
            }
        });
    }
}
