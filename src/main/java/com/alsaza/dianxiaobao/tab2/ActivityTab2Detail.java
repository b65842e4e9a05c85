/*
 * Shows the readings of one device, picked by the serialNumber intent extra, as up to nine
 * tappable slots, and charts a slot's history in a WebView page loaded from assets. onCreate binds
 * views, requests the device's data list and hides all slots. The reply fills slots 1 to 3 by
 * property code and slots 4 to 9 with per-phase temperature and power-factor readings. Each filled
 * slot keeps its dataId and chart title in arrays indexed by slot number. History replies become
 * per-slot label strings and value lists, which drawChart hands to the page's createChart
 * function; slot 1 loads at once, others on first tap.
 */
package com.alsaza.dianxiaobao.tab2;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alsaza.dianxiaobao.R;
import com.alsaza.dianxiaobao.config.AppConfig;
import com.alsaza.dianxiaobao.application.DianXiaoBaoApplication;
import com.alsaza.dianxiaobao.http.JsonObjectCallback;
import com.alsaza.dianxiaobao.util.DateUtils;
import com.alsaza.dianxiaobao.entity.Tab2Button;
import com.zhy.http.okhttp.OkHttpUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own View.OnClickListener, so the menu bar and all nine slot layouts share
 * onClick, which tells them apart by comparing the clicked view with the stored fields.
 */
public class ActivityTab2Detail extends AppCompatActivity implements View.OnClickListener {

    /**
     * Menu bar; a tap on it finishes the activity.
     */
    private LinearLayout menuLayout;
    private TextView locationText;  //位置

    private TextView noDataText;  //没有数据

    /**
     * Slot containers 1 to 9. hideButtons sets them all GONE, showButtonItem makes a slot VISIBLE
     * only when the device list names a reading for it, and highlightButton marks the selected
     * one.
     */
    private LinearLayout buttonLayout1;
    private LinearLayout buttonLayout2;
    private LinearLayout buttonLayout3;
    private LinearLayout buttonLayout4;
    private LinearLayout buttonLayout5;
    private LinearLayout buttonLayout6;
    private LinearLayout buttonLayout7;
    private LinearLayout buttonLayout8;
    private LinearLayout buttonLayout9;

    /**
     * Value texts for slots 1 to 9, holding the reading with its unit appended; a dataValue "3.2"
     * with dataUnit "A" is shown as "3.2A".
     */
    private TextView valueText1;
    private TextView valueText2;
    private TextView valueText3;
    private TextView valueText4;
    private TextView valueText5;
    private TextView valueText6;
    private TextView valueText7;
    private TextView valueText8;
    private TextView valueText9;

    /**
     * Name texts for slots 1 to 9, holding the dataName the server sent for that reading.
     */
    private TextView nameText1;
    private TextView nameText2;
    private TextView nameText3;
    private TextView nameText4;
    private TextView nameText5;
    private TextView nameText6;
    private TextView nameText7;
    private TextView nameText8;
    private TextView nameText9;

    /**
     * Hosts the chart page; onPageFinished sets it VISIBLE once the page has loaded.
     */
    private WebView chartWebView;

    /**
     * Per-slot JS array literals of time labels, such as ["08:15","08:20"]. Each stays "" until
     * appendHistory gets a non-empty reply for that slot, and drawChart splices it into the script
     * as it is.
     */
    private String timeLabels1 = "";
    private String timeLabels2 = "";
    private String timeLabels3 = "";
    private String timeLabels4 = "";
    private String timeLabels5 = "";
    private String timeLabels6 = "";
    private String timeLabels7 = "";
    private String timeLabels8 = "";
    private String timeLabels9 = "";

    /**
     * Per-slot raw curValue strings in reply order, parallel to the labels. onClick treats a
     * non-empty list as already loaded and redraws from it instead of sending a new request.
     */
    private List<String> values1 = new ArrayList<String>();
    private List<String> values2 = new ArrayList<String>();
    private List<String> values3 = new ArrayList<String>();
    private List<String> values4 = new ArrayList<String>();
    private List<String> values5 = new ArrayList<String>();
    private List<String> values6 = new ArrayList<String>();
    private List<String> values7 = new ArrayList<String>();
    private List<String> values8 = new ArrayList<String>();
    private List<String> values9 = new ArrayList<String>();

    /**
     * Slot number to the dataId of the reading shown there, read by onClick to request history;
     * the reply parsing writes only indexes 1 to 9.
     */
    private String[] dataIds = new String[20];
    /**
     * Slot number to the chart title drawChart sends, set alongside dataIds to "电流", "温度", "电能" or
     * "功率因数".
     */
    private String[] seriesNames = new String[20];

    /**
     * Title of the chart last drawn; drawChart overwrites it from seriesNames on every call.
     */
    private String chartTitle = "电流";

    /**
     * Order matters: initViews must bind the layouts before hideButtons and the reply callback
     * touch them. hideButtons runs right after the request is sent and the reply is handled later
     * in its callback, so every slot starts GONE and only those the reply names become visible.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab2_detail);
        initViews();
        loadDeviceData();
        hideButtons();
    }

    /**
     * 请求设备数据
     */
    private void loadDeviceData() {
        // Logs the user id and serial number that go into the request below.
        Log.v("111", "------------->" + DianXiaoBaoApplication.getInstance().getPreferences().getString("userId", ""));
        Log.v("111", "------------->" + getIntent().getStringExtra("serialNumber"));
        // Asks the server for every data point of the device. userId comes from shared
        // preferences, with "" when absent, serialNumber from the intent extra, and flag is always
        // "1". A network failure only shows the service-error toast and leaves every slot hidden.
        OkHttpUtils.get().url(AppConfig.baseUrl + "devLinkApi/getDevDatasForRegister")
                .addParams("userId", DianXiaoBaoApplication.getInstance().getPreferences().getString("userId", ""))
                .addParams("serialNumber", getIntent().getStringExtra("serialNumber"))
                .addParams("flag", "1")
                .build().execute(new JsonObjectCallback() {
            @Override
            public void onResponse(Object response, int id) {
                // The callback hands the reply over as Object, so it is cast here; parseDevices
                // needs a JSONObject carrying statusCode and resultData.
                parseDevices((JSONObject) response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
                Toast.makeText(ActivityTab2Detail.this, "服务异常,请稍后重试!", Toast.LENGTH_SHORT).show();
            }

            // Routes each record of resultData to a slot, and the first matching branch wins:
            // propParam "5000" goes to slot 1, propParam "1001" with dataIndex "2" to slot 2,
            // propParam "5009" to slot 3, and a dataName containing one of six phase labels is
            // queued for slots 4 to 9. Records matching none are ignored. A missing key throws
            // JSONException, which shows "数据异常" and ends the loop, so slots filled by earlier
            // records stay shown.
            public void parseDevices(JSONObject returnData, int id) {
                try {
                    // An empty JSON object counts as no data and only shows "未获取到数据！"; a
                    // statusCode other than "1" shows the server's message instead.
                    if (returnData.length() > 0) {
                        if ("1".equals(returnData.getString("statusCode"))) {
                            JSONArray deviceArr = returnData.getJSONArray("resultData");
                            // First slot for the sorted phase readings; it goes up by one per slot
                            // filled and reaches at most 9.
                            int index = 4;
                            // Phase readings are collected first and placed only after the whole
                            // list is read, so their slots do not depend on the order the server
                            // sends them in.
                            List<Tab2Button> sortList = new ArrayList<Tab2Button>();

                            // An empty list shows the no-data text; both loops below then do
                            // nothing and every slot stays hidden.
                            if (deviceArr.length() == 0) {
                                noDataText.setVisibility(View.VISIBLE);
                            }

                            for (int i = 0; i < deviceArr.length(); i++) {
                                JSONObject dJson = deviceArr.getJSONObject(i);
                                if ("5000".equals(dJson.getString("propParam"))) {  //电流
                                    // A second record with propParam "5000" overwrites slot 1 and
                                    // starts another history request, since showButtonItem loads
                                    // history for slot 1 each time it fills it.
                                    dataIds[1] = dJson.getString("dataId");
                                    seriesNames[1] = "电流";
                                    showButtonItem(1, dJson.getString("dataName"), dJson.getString("dataValue") + dJson.getString("dataUnit"), dJson.getString("dataId"));
                                } else if ("1001".equals(dJson.getString("propParam")) && "2".equals(dJson.getString("dataIndex"))) {  //温度
                                    // dataIndex is read only when propParam is "1001", so a "1001"
                                    // record with any other dataIndex falls through to the name
                                    // checks below.
                                    dataIds[2] = dJson.getString("dataId");
                                    seriesNames[2] = "温度";
                                    showButtonItem(2, dJson.getString("dataName"), dJson.getString("dataValue") + dJson.getString("dataUnit"), dJson.getString("dataId"));
                                } else if ("5009".equals(dJson.getString("propParam"))) {  //电能
                                    // Energy is the only reading whose value text is reformatted
                                    // before display, and a tap on slot 3 fetches its history
                                    // through loadDataHistory rather than loadHistoryFromHbase.
                                    dataIds[3] = dJson.getString("dataId");
                                    seriesNames[3] = "电能";
                                    String value;
                                    // Energy values with more than two decimals are reformatted to
                                    // three. "12.34567" becomes "12.346" and "0.12345" becomes
                                    // "0.123", while "12.3" and "5" stay as sent.
                                    if (dJson.getString("dataValue").indexOf(".") == -1) {
                                        value = dJson.getString("dataValue");
                                    } else {
                                        String[] arr = dJson.getString("dataValue").split("\\.");
                                        if (arr.length > 1 && arr[1].length() > 2) {
                                            DecimalFormat df = new DecimalFormat("0.000");
                                            // The value is read again as a double for formatting,
                                            // so "2.5000", with four decimals, becomes "2.500".
                                            value = df.format(dJson.getDouble("dataValue"));
                                        } else {
                                            value = dJson.getString("dataValue");
                                        }
                                    }
                                    showButtonItem(3, dJson.getString("dataName"), value + dJson.getString("dataUnit"), dJson.getString("dataId"));
                                } else if (dJson.getString("dataName").indexOf("A相温度") != -1) {
                                    // Phase readings are matched by substring of dataName, so a
                                    // name such as "A相温度2" matches too. Each gets an order from 1
                                    // to 6 (A temperature, A power factor, B temperature, B power
                                    // factor, C temperature, C power factor) and carries name,
                                    // value with unit, dataId and chart title in value1 to value4.
                                    Tab2Button tab2Button = new Tab2Button();
                                    tab2Button.setOrder(1);
                                    tab2Button.setValue1(dJson.getString("dataName"));
                                    tab2Button.setValue2(dJson.getString("dataValue") + dJson.getString("dataUnit"));
                                    tab2Button.setValue3(dJson.getString("dataId"));
                                    tab2Button.setValue4("温度");
                                    sortList.add(tab2Button);
                                } else if (dJson.getString("dataName").indexOf("A相功率因数") != -1) {
                                    Tab2Button tab2Button = new Tab2Button();
                                    tab2Button.setOrder(2);
                                    tab2Button.setValue1(dJson.getString("dataName"));
                                    tab2Button.setValue2(dJson.getString("dataValue") + dJson.getString("dataUnit"));
                                    tab2Button.setValue3(dJson.getString("dataId"));
                                    tab2Button.setValue4("功率因数");
                                    sortList.add(tab2Button);
                                } else if (dJson.getString("dataName").indexOf("B相温度") != -1) {
                                    Tab2Button tab2Button = new Tab2Button();
                                    tab2Button.setOrder(3);
                                    tab2Button.setValue1(dJson.getString("dataName"));
                                    tab2Button.setValue2(dJson.getString("dataValue") + dJson.getString("dataUnit"));
                                    tab2Button.setValue3(dJson.getString("dataId"));
                                    tab2Button.setValue4("温度");
                                    sortList.add(tab2Button);
                                } else if (dJson.getString("dataName").indexOf("B相功率因数") != -1) {
                                    Tab2Button tab2Button = new Tab2Button();
                                    tab2Button.setOrder(4);
                                    tab2Button.setValue1(dJson.getString("dataName"));
                                    tab2Button.setValue2(dJson.getString("dataValue") + dJson.getString("dataUnit"));
                                    tab2Button.setValue3(dJson.getString("dataId"));
                                    tab2Button.setValue4("功率因数");
                                    sortList.add(tab2Button);
                                } else if (dJson.getString("dataName").indexOf("C相温度") != -1) {
                                    Tab2Button tab2Button = new Tab2Button();
                                    tab2Button.setOrder(5);
                                    tab2Button.setValue1(dJson.getString("dataName"));
                                    tab2Button.setValue2(dJson.getString("dataValue") + dJson.getString("dataUnit"));
                                    tab2Button.setValue3(dJson.getString("dataId"));
                                    tab2Button.setValue4("温度");
                                    sortList.add(tab2Button);
                                } else if (dJson.getString("dataName").indexOf("C相功率因数") != -1) {
                                    Tab2Button tab2Button = new Tab2Button();
                                    tab2Button.setOrder(6);
                                    tab2Button.setValue1(dJson.getString("dataName"));
                                    tab2Button.setValue2(dJson.getString("dataValue") + dJson.getString("dataUnit"));
                                    tab2Button.setValue3(dJson.getString("dataId"));
                                    tab2Button.setValue4("功率因数");
                                    sortList.add(tab2Button);
                                }
                            }
                            // Sorting relies on Tab2Button's own comparison; the order fields set
                            // above are what tell the six phase kinds apart.
                            Collections.sort(sortList);

                            // At most six entries are placed, mapping sorted positions 0 to 5 onto
                            // slots 4 to 9; extra entries, such as duplicate phase names, are not
                            // shown. With four phase readings slots 4 to 7 are used and slots 8
                            // and 9 stay hidden.
                            for (int j = 0; j < sortList.size() && j <= 5; j++) {
                                // Slots 4 to 9 keep dataId and title so a later tap can request
                                // and label their history.
                                dataIds[index] = sortList.get(j).getValue3();
                                seriesNames[index] = sortList.get(j).getValue4();
                                showButtonItem(index, sortList.get(j).getValue1(), sortList.get(j).getValue2(), sortList.get(j).getValue3());
                                index++;
                            }
                        } else {
                            // Nothing is shown in this case; the toast carries the server's own
                            // message text.
                            Toast.makeText(ActivityTab2Detail.this, returnData.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ActivityTab2Detail.this, "未获取到数据！", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Covers missing keys and values that cannot be read as asked; views updated
                    // before the exception keep their new state.
                    Toast.makeText(ActivityTab2Detail.this, "数据异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 显示指定索引的按钮
     */
    private void showButtonItem(int index, String text1, String text2, String dataId) {
        // Fills the slot's name and value and shows it; an index outside 1 to 9 does nothing. Only
        // slot 1 loads its history here, so the chart shows slot 1 as soon as its data arrives
        // while the other slots wait for a tap.
        switch (index) {
            case 1:
                this.buttonLayout1.setVisibility(View.VISIBLE);
                this.nameText1.setText(text1);
                this.valueText1.setText(text2);
                loadHistoryFromHbase(1, dataId);
                break;
            case 2:
                this.buttonLayout2.setVisibility(View.VISIBLE);
                this.nameText2.setText(text1);
                this.valueText2.setText(text2);
                break;
            case 3:
                this.buttonLayout3.setVisibility(View.VISIBLE);
                this.nameText3.setText(text1);
                this.valueText3.setText(text2);
                break;
            case 4:
                this.buttonLayout4.setVisibility(View.VISIBLE);
                this.nameText4.setText(text1);
                this.valueText4.setText(text2);
                break;
            case 5:
                this.buttonLayout5.setVisibility(View.VISIBLE);
                this.nameText5.setText(text1);
                this.valueText5.setText(text2);
                break;
            case 6:
                this.buttonLayout6.setVisibility(View.VISIBLE);
                this.nameText6.setText(text1);
                this.valueText6.setText(text2);
                break;
            case 7:
                this.buttonLayout7.setVisibility(View.VISIBLE);
                this.nameText7.setText(text1);
                this.valueText7.setText(text2);
                break;
            case 8:
                this.buttonLayout8.setVisibility(View.VISIBLE);
                this.nameText8.setText(text1);
                this.valueText8.setText(text2);
                break;
            case 9:
                this.buttonLayout9.setVisibility(View.VISIBLE);
                this.nameText9.setText(text1);
                this.valueText9.setText(text2);
                break;
        }
    }

    /**
     * 请求时间段内的数据
     */
    private void loadHistoryFromHbase(int index, String dataId) {
        Log.v("1111", "--------->" + dataId);
        String url;
        // The history host is picked from AppConfig.baseUrl. When baseUrl does not contain this
        // domain, the LAN address set in AppConfig.historyUrl is used instead.
        if (AppConfig.baseUrl.indexOf("iot-platform.example") == -1) {
            url = AppConfig.historyUrl;
        } else {
            url = "http://data.iot-platform.example:8080/platform/api/v3/queryFromHbase";
        }
        Log.v("1111", "--------->" + DateUtils.formatSixHoursAgo(null));
        Log.v("1111", "--------->" + DateUtils.formatNow(null));
        // Posts the dataId with start and end times from DateUtils.formatSixHoursAgo and
        // DateUtils.formatNow, both given null. The reply is charted into the slot given by index.
        OkHttpUtils.post().url(url)
                .addParams("dataIds", dataId)
                .addParams("startTime", DateUtils.formatSixHoursAgo(null))
                .addParams("endTime", DateUtils.formatNow(null))
                .build().execute(new JsonObjectCallback() {
            @Override
            public void onResponse(Object response, int id) {
                // The reply arrives as Object and is cast for parseQueryResult.
                parseQueryResult((JSONObject) response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
                Toast.makeText(ActivityTab2Detail.this, "服务异常,请稍后重试!", Toast.LENGTH_SHORT).show();
            }

            public void parseQueryResult(JSONObject returnData, int id) {
                try {
                    if (returnData.length() > 0) {
                        // This service reports success as "0", unlike the device list's "1". Any
                        // other code is dropped with no message and the slot's lists stay as they
                        // were, so a slot that had no history asks again on its next tap.
                        if ("0".equals(returnData.getString("statusCode"))) {
                            JSONArray readings = returnData.getJSONArray("result");
                            // index is the slot number captured when the request was made, so the
                            // reply updates that slot's fields, and drawChart then draws that slot
                            // whichever slot is highlighted now.
                            appendHistory(index, readings);
                        }
                    } else {
                        Toast.makeText(ActivityTab2Detail.this, "未获取到数据！", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(ActivityTab2Detail.this, "数据异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 请求历史数据
     */
    private void loadDataHistory(int index, String dataId) {
        Log.v("1111", "--------->" + dataId);
        // Energy history comes from the device server rather than the history host: only dataId is
        // sent, with no time range, and every record in resultData is used.
        OkHttpUtils.post().url(AppConfig.baseUrl + "devLinkApi/getDataValueHistory")
                .addParams("dataId", dataId)
                .build().execute(new JsonObjectCallback() {
            @Override
            public void onResponse(Object response, int id) {
                parseHistoryResult((JSONObject) response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
                Toast.makeText(ActivityTab2Detail.this, "服务异常,请稍后重试!", Toast.LENGTH_SHORT).show();
            }

            // There is no statusCode check here; a non-empty reply must carry resultData, or the
            // missing key is reported as "数据异常".
            public void parseHistoryResult(JSONObject returnData, int id) {
                try {
                    if (returnData.length() > 0) {
                        // The records need the same tInserted and curValue fields as the history
                        // host's result entries, since both paths go through appendHistory.
                        JSONArray readings = returnData.getJSONArray("resultData");
                        appendHistory(index, readings);
                    } else {
                        Toast.makeText(ActivityTab2Detail.this, "未获取到数据！", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(ActivityTab2Detail.this, "数据异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 合并历史数据
     */
    private void appendHistory(int index, JSONArray readings) {
        // Each reply replaces what the slot held, so a second reply for a slot (a tap before the
        // first reply arrived) does not append to the labels and values.
        switch (index) {
            // Every case runs the same steps on its own slot's fields. Labels are joined as quoted
            // strings, each followed by a comma; then the last comma is cut and brackets are
            // added, so readings at 08:15 and 08:20 go from "08:15","08:20", to ["08:15","08:20"].
            case 1:
                try {
                    timeLabels1 = "";
                    values1.clear();
                    for (int i = 0; i < readings.length(); i++) {
                        JSONObject reading = readings.getJSONObject(i);
                        // Characters 11 to 15 of tInserted are kept, which for a timestamp laid
                        // out as yyyy-MM-dd HH:mm:ss is HH:mm. A value shorter than 16 characters
                        // throws StringIndexOutOfBoundsException, which the JSONException handler
                        // does not catch. JSONObject.quote makes the label a JS string literal.
                        timeLabels1 += JSONObject.quote(reading.getString("tInserted").substring(11, 16)) + ",";
                        // Values stay as the server's strings; toJsArray turns them into numbers
                        // when the chart is drawn.
                        values1.add(reading.getString("curValue"));
                    }
                    // With no readings the slot keeps "" labels and an empty list and no chart
                    // call is made, so the next tap on it requests again.
                    if (readings.length() > 0) {
                        timeLabels1 = timeLabels1.substring(0, timeLabels1.length() - 1);
                        timeLabels1 = "[" + timeLabels1 + "]";
                        drawChart(1);
                    }
                } catch (JSONException e) {
                    // A reading without tInserted or curValue ends this slot's parsing here, so
                    // the brackets are not added and no chart is drawn.
                    Toast.makeText(ActivityTab2Detail.this, "数据异常", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                try {
                    timeLabels2 = "";
                    values2.clear();
                    for (int i = 0; i < readings.length(); i++) {
                        JSONObject reading = readings.getJSONObject(i);
                        timeLabels2 += JSONObject.quote(reading.getString("tInserted").substring(11, 16)) + ",";
                        values2.add(reading.getString("curValue"));
                    }
                    if (readings.length() > 0) {
                        timeLabels2 = timeLabels2.substring(0, timeLabels2.length() - 1);
                        timeLabels2 = "[" + timeLabels2 + "]";
                        drawChart(2);
                    }
                } catch (JSONException e) {
                    Toast.makeText(ActivityTab2Detail.this, "数据异常", Toast.LENGTH_SHORT).show();
                }
                break;
            case 3:
                try {
                    timeLabels3 = "";
                    values3.clear();
                    for (int i = 0; i < readings.length(); i++) {
                        JSONObject reading = readings.getJSONObject(i);
                        timeLabels3 += JSONObject.quote(reading.getString("tInserted").substring(11, 16)) + ",";
                        values3.add(reading.getString("curValue"));
                    }
                    if (readings.length() > 0) {
                        timeLabels3 = timeLabels3.substring(0, timeLabels3.length() - 1);
                        timeLabels3 = "[" + timeLabels3 + "]";
                        drawChart(3);
                    }
                } catch (JSONException e) {
                    Toast.makeText(ActivityTab2Detail.this, "数据异常", Toast.LENGTH_SHORT).show();
                }
                break;
            case 4:
                try {
                    timeLabels4 = "";
                    values4.clear();
                    for (int i = 0; i < readings.length(); i++) {
                        JSONObject reading = readings.getJSONObject(i);
                        timeLabels4 += JSONObject.quote(reading.getString("tInserted").substring(11, 16)) + ",";
                        values4.add(reading.getString("curValue"));
                    }
                    if (readings.length() > 0) {
                        timeLabels4 = timeLabels4.substring(0, timeLabels4.length() - 1);
                        timeLabels4 = "[" + timeLabels4 + "]";
                        drawChart(4);
                    }
                } catch (JSONException e) {
                    Toast.makeText(ActivityTab2Detail.this, "数据异常", Toast.LENGTH_SHORT).show();
                }
                break;
            case 5:
                try {
                    timeLabels5 = "";
                    values5.clear();
                    for (int i = 0; i < readings.length(); i++) {
                        JSONObject reading = readings.getJSONObject(i);
                        timeLabels5 += JSONObject.quote(reading.getString("tInserted").substring(11, 16)) + ",";
                        values5.add(reading.getString("curValue"));
                    }
                    if (readings.length() > 0) {
                        timeLabels5 = timeLabels5.substring(0, timeLabels5.length() - 1);
                        timeLabels5 = "[" + timeLabels5 + "]";
                        drawChart(5);
                    }
                } catch (JSONException e) {
                    Toast.makeText(ActivityTab2Detail.this, "数据异常", Toast.LENGTH_SHORT).show();
                }
                break;
            case 6:
                try {
                    timeLabels6 = "";
                    values6.clear();
                    for (int i = 0; i < readings.length(); i++) {
                        JSONObject reading = readings.getJSONObject(i);
                        timeLabels6 += JSONObject.quote(reading.getString("tInserted").substring(11, 16)) + ",";
                        values6.add(reading.getString("curValue"));
                    }
                    if (readings.length() > 0) {
                        timeLabels6 = timeLabels6.substring(0, timeLabels6.length() - 1);
                        timeLabels6 = "[" + timeLabels6 + "]";
                        drawChart(6);
                    }
                } catch (JSONException e) {
                    Toast.makeText(ActivityTab2Detail.this, "数据异常", Toast.LENGTH_SHORT).show();
                }
                break;
            case 7:
                try {
                    timeLabels7 = "";
                    values7.clear();
                    for (int i = 0; i < readings.length(); i++) {
                        JSONObject reading = readings.getJSONObject(i);
                        timeLabels7 += JSONObject.quote(reading.getString("tInserted").substring(11, 16)) + ",";
                        values7.add(reading.getString("curValue"));
                    }
                    if (readings.length() > 0) {
                        timeLabels7 = timeLabels7.substring(0, timeLabels7.length() - 1);
                        timeLabels7 = "[" + timeLabels7 + "]";
                        drawChart(7);
                    }
                } catch (JSONException e) {
                    Toast.makeText(ActivityTab2Detail.this, "数据异常", Toast.LENGTH_SHORT).show();
                }
                break;
            case 8:
                try {
                    timeLabels8 = "";
                    values8.clear();
                    for (int i = 0; i < readings.length(); i++) {
                        JSONObject reading = readings.getJSONObject(i);
                        timeLabels8 += JSONObject.quote(reading.getString("tInserted").substring(11, 16)) + ",";
                        values8.add(reading.getString("curValue"));
                    }
                    if (readings.length() > 0) {
                        timeLabels8 = timeLabels8.substring(0, timeLabels8.length() - 1);
                        timeLabels8 = "[" + timeLabels8 + "]";
                        drawChart(8);
                    }
                } catch (JSONException e) {
                    Toast.makeText(ActivityTab2Detail.this, "数据异常", Toast.LENGTH_SHORT).show();
                }
                break;
            case 9:
                try {
                    timeLabels9 = "";
                    values9.clear();
                    for (int i = 0; i < readings.length(); i++) {
                        JSONObject reading = readings.getJSONObject(i);
                        timeLabels9 += JSONObject.quote(reading.getString("tInserted").substring(11, 16)) + ",";
                        values9.add(reading.getString("curValue"));
                    }
                    if (readings.length() > 0) {
                        timeLabels9 = timeLabels9.substring(0, timeLabels9.length() - 1);
                        timeLabels9 = "[" + timeLabels9 + "]";
                        drawChart(9);
                    }
                } catch (JSONException e) {
                    Toast.makeText(ActivityTab2Detail.this, "数据异常", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    /**
     * Binds every view by id and wires clicks; it has to run before anything touches the slot
     * fields. Slot 1 gets the selected drawable from the start, as its chart is the one loaded
     * without a tap.
     */
    private void initViews() {

        menuLayout = (LinearLayout) findViewById(R.id.ll_menu);
        menuLayout.setOnClickListener(this);

        // The header shows the devLocation extra passed in the intent.
        locationText = (TextView) findViewById(R.id.tv_name);  //位置
        locationText.setText(getIntent().getStringExtra("devLocation"));

        noDataText = (TextView) findViewById(R.id.tv_nodata);  //没有数据

        buttonLayout1 = (LinearLayout) findViewById(R.id.ll_button1);
        buttonLayout2 = (LinearLayout) findViewById(R.id.ll_button2);
        buttonLayout3 = (LinearLayout) findViewById(R.id.ll_button3);
        buttonLayout4 = (LinearLayout) findViewById(R.id.ll_button4);
        buttonLayout5 = (LinearLayout) findViewById(R.id.ll_button5);
        buttonLayout6 = (LinearLayout) findViewById(R.id.ll_button6);
        buttonLayout7 = (LinearLayout) findViewById(R.id.ll_button7);
        buttonLayout8 = (LinearLayout) findViewById(R.id.ll_button8);
        buttonLayout9 = (LinearLayout) findViewById(R.id.ll_button9);

        // All nine slots are routed to this activity's onClick, the hidden ones included.
        buttonLayout1.setOnClickListener(this);
        buttonLayout2.setOnClickListener(this);
        buttonLayout3.setOnClickListener(this);
        buttonLayout4.setOnClickListener(this);
        buttonLayout5.setOnClickListener(this);
        buttonLayout6.setOnClickListener(this);
        buttonLayout7.setOnClickListener(this);
        buttonLayout8.setOnClickListener(this);
        buttonLayout9.setOnClickListener(this);

        buttonLayout1.setBackgroundResource(R.drawable.tab2_detail_button);

        nameText1 = (TextView) findViewById(R.id.tv_name1);
        nameText2 = (TextView) findViewById(R.id.tv_name2);
        nameText3 = (TextView) findViewById(R.id.tv_name3);
        nameText4 = (TextView) findViewById(R.id.tv_name4);
        nameText5 = (TextView) findViewById(R.id.tv_name5);
        nameText6 = (TextView) findViewById(R.id.tv_name6);
        nameText7 = (TextView) findViewById(R.id.tv_name7);
        nameText8 = (TextView) findViewById(R.id.tv_name8);
        nameText9 = (TextView) findViewById(R.id.tv_name9);

        valueText1 = (TextView) findViewById(R.id.tv_value1);
        valueText2 = (TextView) findViewById(R.id.tv_value2);
        valueText3 = (TextView) findViewById(R.id.tv_value3);
        valueText4 = (TextView) findViewById(R.id.tv_value4);
        valueText5 = (TextView) findViewById(R.id.tv_value5);
        valueText6 = (TextView) findViewById(R.id.tv_value6);
        valueText7 = (TextView) findViewById(R.id.tv_value7);
        valueText8 = (TextView) findViewById(R.id.tv_value8);
        valueText9 = (TextView) findViewById(R.id.tv_value9);

        // drawChart drives this page through javascript: URLs, which is why JavaScript is switched
        // on below.
        chartWebView = (WebView) findViewById(R.id.webView1);
        chartWebView.setHorizontalScrollBarEnabled(false);//水平不显示小竖条
        chartWebView.setVerticalScrollBarEnabled(false); //垂直不显示小横条
        // Lets the WebView load the local asset page below.
        chartWebView.getSettings().setAllowFileAccess(true); //设置可以访问文件
        chartWebView.getSettings().setDefaultTextEncodingName("utf-8");
        //支持缩放
        chartWebView.getSettings().setSupportZoom(true);
        // Drops the WebView's cache, disk files included, before the page is loaded.
        chartWebView.clearCache(true);
        chartWebView.getSettings().setJavaScriptEnabled(true); //设置使用够执行JS脚本
        // drawChart calls a createChart function in this page.
        chartWebView.loadUrl("file:///android_asset/echart/echart2.html");
        chartWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The WebView is made visible only once the page has finished loading.
                chartWebView.setVisibility(View.VISIBLE);
            }
        });

        // Both arrays are filled with "" so a slot the device list never filled gives an empty
        // string rather than null when read.
        for (int i = 0; i < 20; i++) {
            dataIds[i] = "";
        }

        for (int i = 0; i < 20; i++) {
            seriesNames[i] = "";
        }
    }

    /**
     * Builds a JS array literal from the value strings: each entry that BigDecimal can parse after
     * trimming is written as that number's text, and any other as a quoted string, so the page
     * gets numbers where possible. For [" 12.5", "n/a", "3"] the result is [12.5, "n/a", 3]; an
     * empty list gives [].
     */
    private static String toJsArray(List<String> values) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < values.size(); i++) {
            // A separator goes before every entry but the first, so no trailing comma is left.
            if (i > 0) {
                sb.append(", ");
            }
            String v = values.get(i);
            String number = null;
            if (v != null) {
                try {
                    // BigDecimal keeps the written scale, so "12.50" stays 12.50, and exponent
                    // forms come out in its own notation, such as "1e3" as 1E+3, which JS still
                    // reads as a number.
                    number = new BigDecimal(v.trim()).toString();
                } catch (NumberFormatException e) {
                    number = null;
                }
            }
            sb.append(number != null ? number : JSONObject.quote(v));
        }
        return sb.append("]").toString();
    }

    /**
     * 绘制chart
     */
    private void drawChart(int index) {
        System.out.println("--------->createChart");
        // The title is taken on each call, so the chart is labelled with the series name of the
        // slot being drawn; an index outside 1 to 9 still changes chartTitle but sends no script.
        chartTitle = seriesNames[index];
        // Every case sends createChart(labels, values, title) with its own slot's fields. With
        // slot 2 holding labels ["08:15"] and the value "36.5", the URL becomes
        // javascript:createChart(["08:15"],[36.5],"温度");.
        switch (index) {
            case 1:
                chartWebView.loadUrl("javascript:createChart(" + timeLabels1 + "," + toJsArray(values1) + "," + JSONObject.quote(chartTitle) + ");");
                break;
            case 2:
                chartWebView.loadUrl("javascript:createChart(" + timeLabels2 + "," + toJsArray(values2) + "," + JSONObject.quote(chartTitle) + ");");
                break;
            case 3:
                chartWebView.loadUrl("javascript:createChart(" + timeLabels3 + "," + toJsArray(values3) + "," + JSONObject.quote(chartTitle) + ");");
                break;
            case 4:
                chartWebView.loadUrl("javascript:createChart(" + timeLabels4 + "," + toJsArray(values4) + "," + JSONObject.quote(chartTitle) + ");");
                break;
            case 5:
                chartWebView.loadUrl("javascript:createChart(" + timeLabels5 + "," + toJsArray(values5) + "," + JSONObject.quote(chartTitle) + ");");
                break;
            case 6:
                chartWebView.loadUrl("javascript:createChart(" + timeLabels6 + "," + toJsArray(values6) + "," + JSONObject.quote(chartTitle) + ");");
                break;
            case 7:
                chartWebView.loadUrl("javascript:createChart(" + timeLabels7 + "," + toJsArray(values7) + "," + JSONObject.quote(chartTitle) + ");");
                break;
            case 8:
                chartWebView.loadUrl("javascript:createChart(" + timeLabels8 + "," + toJsArray(values8) + "," + JSONObject.quote(chartTitle) + ");");
                break;
            case 9:
                chartWebView.loadUrl("javascript:createChart(" + timeLabels9 + "," + toJsArray(values9) + "," + JSONObject.quote(chartTitle) + ");");
                break;
        }
    }

    /**
     * A tap on a slot marks it and shows its chart: stored values are redrawn without a request,
     * and otherwise history is fetched and drawn when it arrives. A tap on the menu bar closes the
     * screen.
     */
    @Override
    public void onClick(View v) {
        if (v == this.menuLayout) {
            finish();
        } else if (v == this.buttonLayout1) {
            highlightButton(1);
            if (values1.size() > 0) {
                drawChart(1);
            } else {
                loadHistoryFromHbase(1, dataIds[1]);
            }
        } else if (v == this.buttonLayout2) {
            highlightButton(2);
            if (values2.size() > 0) {
                drawChart(2);
            } else {
                loadHistoryFromHbase(2, dataIds[2]);
            }
        } else if (v == this.buttonLayout3) {
            highlightButton(3);
            if (values3.size() > 0) {
                drawChart(3);
            } else {
                // Slot 3 is the only one that uses loadDataHistory; every other slot asks the
                // history host through loadHistoryFromHbase.
                loadDataHistory(3, dataIds[3]);
            }
        } else if (v == this.buttonLayout4) {
            highlightButton(4);
            if (values4.size() > 0) {
                drawChart(4);
            } else {
                loadHistoryFromHbase(4, dataIds[4]);
            }
        } else if (v == this.buttonLayout5) {
            highlightButton(5);
            if (values5.size() > 0) {
                drawChart(5);
            } else {
                loadHistoryFromHbase(5, dataIds[5]);
            }
        } else if (v == this.buttonLayout6) {
            highlightButton(6);
            if (values6.size() > 0) {
                drawChart(6);
            } else {
                loadHistoryFromHbase(6, dataIds[6]);
            }
        } else if (v == this.buttonLayout7) {
            highlightButton(7);
            if (values7.size() > 0) {
                drawChart(7);
            } else {
                loadHistoryFromHbase(7, dataIds[7]);
            }
        } else if (v == this.buttonLayout8) {
            highlightButton(8);
            if (values8.size() > 0) {
                drawChart(8);
            } else {
                loadHistoryFromHbase(8, dataIds[8]);
            }
        } else if (v == this.buttonLayout9) {
            highlightButton(9);
            if (values9.size() > 0) {
                drawChart(9);
            } else {
                loadHistoryFromHbase(9, dataIds[9]);
            }
        }
    }

    /**
     * Sets every slot GONE so none takes space until showButtonItem reveals it.
     */
    private void hideButtons() {
        this.buttonLayout1.setVisibility(View.GONE);
        this.buttonLayout2.setVisibility(View.GONE);
        this.buttonLayout3.setVisibility(View.GONE);
        this.buttonLayout4.setVisibility(View.GONE);
        this.buttonLayout5.setVisibility(View.GONE);
        this.buttonLayout6.setVisibility(View.GONE);
        this.buttonLayout7.setVisibility(View.GONE);
        this.buttonLayout8.setVisibility(View.GONE);
        this.buttonLayout9.setVisibility(View.GONE);
    }

    /**
     * Resets all nine slots to a white background, which clears any earlier selection, then puts
     * the selected drawable on the given slot. An index outside 1 to 9 leaves every slot white.
     */
    private void highlightButton(int index) {
        this.buttonLayout1.setBackgroundColor(Color.WHITE);
        this.buttonLayout2.setBackgroundColor(Color.WHITE);
        this.buttonLayout3.setBackgroundColor(Color.WHITE);
        this.buttonLayout4.setBackgroundColor(Color.WHITE);
        this.buttonLayout5.setBackgroundColor(Color.WHITE);
        this.buttonLayout6.setBackgroundColor(Color.WHITE);
        this.buttonLayout7.setBackgroundColor(Color.WHITE);
        this.buttonLayout8.setBackgroundColor(Color.WHITE);
        this.buttonLayout9.setBackgroundColor(Color.WHITE);

        switch (index) {
            case 1:
                this.buttonLayout1.setBackgroundResource(R.drawable.tab2_detail_button);
                break;
            case 2:
                this.buttonLayout2.setBackgroundResource(R.drawable.tab2_detail_button);
                break;
            case 3:
                this.buttonLayout3.setBackgroundResource(R.drawable.tab2_detail_button);
                break;
            case 4:
                this.buttonLayout4.setBackgroundResource(R.drawable.tab2_detail_button);
                break;
            case 5:
                this.buttonLayout5.setBackgroundResource(R.drawable.tab2_detail_button);
                break;
            case 6:
                this.buttonLayout6.setBackgroundResource(R.drawable.tab2_detail_button);
                break;
            case 7:
                this.buttonLayout7.setBackgroundResource(R.drawable.tab2_detail_button);
                break;
            case 8:
                this.buttonLayout8.setBackgroundResource(R.drawable.tab2_detail_button);
                break;
            case 9:
                this.buttonLayout9.setBackgroundResource(R.drawable.tab2_detail_button);
                break;
        }
    }
}
