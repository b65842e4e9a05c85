/*
 * Shows a paged list of devices with nine energy totals each (three day, three week and three
 * month fields), fetched fifteen rows at a time. Pull-to-refresh, load-more and the public refresh
 * method set pageNo and call loadData, which sends only while no other request is pending. The
 * response handler replaces or extends items, formats each total through formatValue and shows
 * emptyView when no rows remain. When a request ends, a different current pageNo triggers one more
 * request.
 */
package com.alsaza.dianxiaobao.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alsaza.dianxiaobao.R;
import com.alsaza.dianxiaobao.application.DianXiaoBaoApplication;
import com.alsaza.dianxiaobao.config.AppConfig;
import com.alsaza.dianxiaobao.entity.Item;
import com.alsaza.dianxiaobao.http.JsonObjectCallback;
import com.alsaza.dianxiaobao.util.StringUtils;
import com.alsaza.dianxiaobao.view.swipeRecyclerView.SwipeRecyclerView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电量统计页面
 */
public class EnergyFragment extends Fragment implements View.OnClickListener, HomeFragment {

    private View rootView;
    private Activity activity;

    /**
     * Shown after a successful load that leaves no rows, and hidden after one that leaves some; a
     * failed load can only show it.
     */
    private LinearLayout emptyView;
    private List<Item> items;
    private Tab1Adapter adapter;
    private SwipeRecyclerView recyclerView;

    /**
     * One-based page index; page 1 replaces the list, later pages append to it.
     */
    private int pageNo = 1;         // 当前页码
    private boolean loading = false;       // 是否正在加载

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated and loaded only once per fragment instance; later calls detach and
        // reuse it, so a view never gets a second parent.
        if (rootView == null){
            activity = this.getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_tab1, null);
            initViews();
            // 加载数据
            loadData();
        }else {
            ViewGroup parent = (ViewGroup)rootView.getParent();
            if (parent != null){
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @SuppressLint("NewApi")
    private void initViews() {
        emptyView = (LinearLayout)rootView.findViewById(R.id.ll_list_null);
        items = new ArrayList<>();
        adapter = new Tab1Adapter(getActivity(), items);
        recyclerView = (SwipeRecyclerView)rootView.findViewById(R.id.swipeRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.getSwipeRefreshLayout().setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        recyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        // 下拉刷新上拉加载
        recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                pageNo = 1;
                loadData();
            }

            @Override
            public void onLoadMore() {
                pageNo++;
                loadData();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * This is an entry point for callers outside the fragment. While a load is already running,
     * the first page is reloaded when that load ends.
     */
    public void refresh(){
        // Shares the loading check with the swipe callbacks, so nothing is sent twice at once.
        pageNo = 1;
        loadData();
    }

    /**
     * 加载设备数据
     */
    private void loadData() {
        Log.v("1111","-------------->getData" + "电量");
        // A call made while a request is pending sends nothing; the page number it changed is
        // loaded when that request ends.
        if (!loading){
            loading = true;
            // Snapshot of the page this request sends, used to decide whether to clear the list
            // and whether pageNo changed while it was pending.
            final int requestedPage = pageNo;
            OkHttpUtils
                    .get()
                    .url(AppConfig.baseUrl + "devLinkApi/getRegisterDevsAndEnergys")
                    .addParams("userId", DianXiaoBaoApplication.getInstance().getPreferences().getString("userId", ""))
                    .addParams("page", pageNo + "")
                    .addParams("row", "15")
                    .build().execute(new JsonObjectCallback() {
                @Override
                public void onResponse(Object response, int id) {
                    handleResponse((JSONObject) response, id);
                }

                public void handleResponse(JSONObject jsonObject, int id) {
                    try{
                        // An empty object only shows a toast; statusCode "1" marks success, and
                        // any other code shows the server's message.
                        if (jsonObject.length() > 0){
                            if ("1".equals(jsonObject.getString("statusCode"))){
                                // Compared with the page that was sent, so a later load-more
                                // cannot keep page 1 from clearing the list.
                                if (requestedPage == 1){
                                    items.clear();
                                    adapter.notifyDataSetChanged();
                                }
                                JSONObject resultData = jsonObject.getJSONObject("resultData");
                                JSONArray array = resultData.getJSONArray("rows");
                                for (int j = 0; j < array.length(); j++) {
                                    JSONObject data = array.getJSONObject(j);
                                    Item item = new Item();
                                    item.setName(data.getString("devLocation"));     // 设备名称
                                    item.setCompany(data.getString("comName"));
                                    // 无电量数据
                                    if ("null".equals(data.getString("energyCountInfo"))){
                                        // A JSON null for energyCountInfo reads as the text "null"
                                        // through getString, and the device is still listed with
                                        // dashes in all nine fields.
                                        item.setValue1("--");
                                        item.setValue2("--");
                                        item.setValue3("--");
                                        item.setValue4("--");
                                        item.setValue5("--");
                                        item.setValue6("--");
                                        item.setValue7("--");
                                        item.setValue8("--");
                                        item.setValue9("--");
                                        items.add(item);
                                    }else {
                                        JSONObject energyCountInfo = data.getJSONObject("energyCountInfo");
                                        // US symbols make the decimal separator a dot, so
                                        // formatValue can read the formatted text back with
                                        // Double.parseDouble in any device locale.
                                        DecimalFormat df = new DecimalFormat(".000", new DecimalFormatSymbols(Locale.US));       // 保留3位小数
                                        item.setValue1(formatValue(df, energyCountInfo.getString("firstDayData")));
                                        item.setValue2(formatValue(df, energyCountInfo.getString("secondDayData")));
                                        item.setValue3(formatValue(df, energyCountInfo.getString("thirdDayData")));
                                        item.setValue4(formatValue(df, energyCountInfo.getString("firstWeekData")));
                                        item.setValue5(formatValue(df, energyCountInfo.getString("secondWeekData")));
                                        item.setValue6(formatValue(df, energyCountInfo.getString("thirdWeekData")));
                                        item.setValue7(formatValue(df, energyCountInfo.getString("firstMonthData")));
                                        item.setValue8(formatValue(df, energyCountInfo.getString("secondMonthData")));
                                        item.setValue9(formatValue(df, energyCountInfo.getString("thirdMonthData")));
                                        items.add(item);
                                    }
                                }
                            }else {
                                Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            Toast.makeText(activity, "未获取到数据！", Toast.LENGTH_SHORT).show();
                        }
                    }catch (JSONException e){
                        recyclerView.completeRefresh();
                        recyclerView.completeLoadMore();
                        recyclerView.setLoadMoreText("");
                        Toast.makeText(activity, "数据异常", Toast.LENGTH_SHORT).show();
                    }
                    // Runs on both the success and the JSONException path, so the spinners always
                    // stop and the flag is always freed.
                    recyclerView.completeRefresh();
                    recyclerView.completeLoadMore();
                    recyclerView.setLoadMoreText("");
                    adapter.notifyDataSetChanged();
                    if (items.size() == 0){
                        emptyView.setVisibility(View.VISIBLE);
                    }else {
                        emptyView.setVisibility(View.GONE);
                    }
                    loading = false;
                    // Example: page 1 is pending and the user pulls up, so pageNo becomes 2 and
                    // that loadData call sent nothing; here 2 differs from 1, so page 2 is
                    // requested now.
                    if (pageNo != requestedPage) {
                        loadData();
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    e.printStackTrace();
                    recyclerView.completeRefresh();
                    recyclerView.completeLoadMore();
                    recyclerView.setLoadMoreText("");
                    Toast.makeText(activity, "服务异常,请稍后重试!", Toast.LENGTH_SHORT).show();
                    // Shown on a network error only while no rows are listed.
                    if (items.size() == 0){
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    loading = false;
                    // A failed load-more is undone, so the next one asks for the same page again.
                    if (pageNo != requestedPage) {
                        loadData();
                    } else if (pageNo > 1) {
                        pageNo--;
                    }
                }
            });
        }
    }

    /**
     * 格式化电量数值：无小数点时直接转换；有小数点时按指定格式保留小数，
     * 长度超过6位时只保留1位小数。
     * @param df 指定格式
     * @param str 电量数值
     * @return 格式化后的电量
     */
    private String formatValue(DecimalFormat df, String str){
        // Picks a branch by whether the text has a dot: with no dot the result comes from
        // StringUtils.formatInteger with no unit appended here; with a dot the number is rounded
        // by a DecimalFormat and read back as a double before "kWh" is appended. A value that is
        // not a number, with a dot, makes Double.valueOf throw NumberFormatException, which the
        // JSONException handler in loadData does not catch.
        String value = "";
        // 无小数点
        if (str.indexOf(".") == -1){
            value = StringUtils.formatInteger(str);
        }else {
            // 超过6位数（含小数位）
            if (str.length() > 6){
                // Text longer than six characters, dot included, is cut to one decimal place; for
                // example "1.23456" formats to "1.2" and returns "1.2kWh".
                df = new DecimalFormat(".0", new DecimalFormatSymbols(Locale.US));
                value = Double.parseDouble(df.format(Double.valueOf(str))) + "kWh";
            }else {
                // Three decimals at most, and the round trip through Double drops trailing zeros
                // and restores a leading zero; for example "2.5" formats to "2.500", which returns
                // "2.5kWh".
                value = Double.parseDouble(df.format(Double.valueOf(str))) + "kWh";
            }
        }
        return value;
    }
}
