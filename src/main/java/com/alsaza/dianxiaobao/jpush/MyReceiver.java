/*
 * Receives the push SDK's broadcast intents and acts on the two that matter to the user. Every
 * intent is first logged with all of its extras. When a notification arrives, five
 * permission-guarded refresh broadcasts are sent and the count of open alarms is fetched to set
 * the launcher badge. When a notification is tapped, the alarmId in its extra JSON starts
 * ActivityJPush. Registration, custom message, rich push and connection intents are only logged,
 * and any exception in onReceive ends handling without a trace.
 */
package com.alsaza.dianxiaobao.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alsaza.dianxiaobao.application.DianXiaoBaoApplication;
import com.alsaza.dianxiaobao.config.AppConfig;
import com.alsaza.dianxiaobao.http.JsonObjectCallback;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.Iterator;

import me.leolin.shortcutbadger.ShortcutBadger;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The broad catch covers everything below, including a null bundle reaching
        // buildExtrasString. Such a failure stops the intent silently, with no log.
        try {
            Bundle bundle = intent.getExtras();
            // Extras are formatted for every action, before the action is matched, so this runs
            // even for unhandled intents.
            JPushLogger.debug("JIGUANG-Example", "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + buildExtrasString(bundle));

            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                JPushLogger.debug("JIGUANG-Example", "[MyReceiver] 接收Registration Id : " + bundle.getString("cn.jpush.android.REGISTRATION_ID"));
            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                JPushLogger.debug("JIGUANG-Example", "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                JPushLogger.debug("JIGUANG-Example", "[MyReceiver] 接收到推送下来的通知");
                // getInt returns 0 when the key is missing, so a missing ID is logged as 0.
                int notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                JPushLogger.debug("JIGUANG-Example", "[MyReceiver] 接收到推送下来的通知的ID: " + notificationId);
                // Refreshes open screens and the badge on each arriving notification, before the
                // user taps it.
                sendRefreshBroadcasts(context, bundle);
            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                JPushLogger.debug("JIGUANG-Example", "[MyReceiver] 用户点击打开了通知");
                //打开自定义的Activity
                startJPushActivity(context, bundle);
            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                JPushLogger.debug("JIGUANG-Example", "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                // Defaults to false when the extra is absent, so a missing value is logged as
                // disconnected.
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                JPushLogger.warn("JIGUANG-Example", "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
            } else {
                JPushLogger.debug("JIGUANG-Example", "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {

        }

    }

    // 打印所有的 intent extra 数据
    private static String buildExtrasString(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        // Notification ID and connection state are read with their own types because
        // Bundle.getString returns null for non-String values.
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // An empty or missing extra payload is logged once and skipped with continue, so
                // it adds no line to the output.
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    JPushLogger.info("JIGUANG-Example", "This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = json.keys();

                    // Each JSON key becomes its own line. Example: extra {"alarmId":"7"} yields
                    // "key:cn.jpush.android.EXTRA, value: [alarmId - 7]".
                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " +json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // Bad JSON only drops this key's lines; the loop goes on with the remaining
                    // bundle keys.
                    JPushLogger.error("JIGUANG-Example", "Get message extra JSON error!");
                }

            } else {
                // Any other non-String extra shows as null here, since getString does not convert
                // types.
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    /**
     * 打开自定义的Activity
     */
    private void startJPushActivity(Context context, Bundle bundle) {
        try {
            // The tapped notification's extra must be JSON holding alarmId. If that key is absent,
            // getString throws, the error is logged, and no activity opens.
            JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
            System.out.println("-------->jsonpush:" + json);
            Intent i = new Intent(context, ActivityJPush.class);
            // NEW_TASK is required because the context comes from a receiver, not an Activity.
            // CLEAR_TOP closes any activities above an existing ActivityJPush in that task.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // alarmId is the only extra passed; ActivityJPush uses it for its detail request.
            i.putExtra("alarmId", json.getString("alarmId"));
            context.startActivity(i);
        } catch (JSONException e) {
            Log.e("JIGUANG-Example", "Get message extra JSON error!");
        }
    }

    /**
     * Sends five broadcasts with a receiver permission, so only receivers holding that permission
     * get them. It then asks the server for open alarms to update the launcher badge.
     */
    private void sendRefreshBroadcasts(final Context context, Bundle bundle) {
        Intent receiveListIntent = new Intent();
        receiveListIntent.setAction("action.tab3_list");
        context.sendBroadcast(receiveListIntent, "com.alsaza.dianxiaobao.permission.RECV_VIEW_CHANGE");

        Intent receiveCount1Intent = new Intent();
        receiveCount1Intent.setAction("action.tab3_count1");
        context.sendBroadcast(receiveCount1Intent, "com.alsaza.dianxiaobao.permission.RECV_VIEW_CHANGE");

        Intent receiveCount2Intent = new Intent();
        receiveCount2Intent.setAction("action.tab3_count2");
        context.sendBroadcast(receiveCount2Intent, "com.alsaza.dianxiaobao.permission.RECV_VIEW_CHANGE");

        Intent receiveCount3Intent = new Intent();
        receiveCount3Intent.setAction("action.tab3_count3");
        context.sendBroadcast(receiveCount3Intent, "com.alsaza.dianxiaobao.permission.RECV_VIEW_CHANGE");

        Intent tab2Intent = new Intent();
        tab2Intent.setAction("action.tab2_list");
        context.sendBroadcast(tab2Intent, "com.alsaza.dianxiaobao.permission.RECV_VIEW_CHANGE");

        // 更新当前未处理告警数量
        OkHttpUtils.get().url(AppConfig.baseUrl + "alarmApi/selectAlarmList")
                .addParams("userId", DianXiaoBaoApplication.getInstance().getPreferences().getString("userId", ""))
                .addParams("closed", "0")
                .addParams("alarmType", "")
                .addParams("page", "1")
                .addParams("row", "15")
                .build().execute(new JsonObjectCallback() {
            @Override
            public void onResponse(Object response, int id) {
                handleBadgeResponse((JSONObject) response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // On failure the badge keeps its previous count.
                e.printStackTrace();
            }

            public void handleBadgeResponse(JSONObject response, int id) {
                try {
                    if (response.length() > 0 && "true".equals(response.getString("success"))) {
                        JSONObject resultData = response.getJSONObject("resultData");
                        int total = resultData.getInt("total");
                        // Both branches pass total to applyCount. For example, total 0 clears the
                        // badge, and total 23 shows 23 even though only 15 rows were requested.
                        if (total == 0) {
                            ShortcutBadger.applyCount(context, 0);
                        } else {
                            ShortcutBadger.applyCount(context, total);
                        }
                    }
                } catch (JSONException e) {}
            }
        });
    }
}
