/*
 * Shows a searchable, paged list of devices with their latest data points, fetched from the server
 * fifteen rows at a time. Pull-to-refresh, load-more, search typing, the public refresh call and a
 * local broadcast all change pageNo or keyword and then call loadData, which shares one loading
 * flag so at most one request is out at once. The response handler rebuilds or extends deviceList,
 * and parseDevice turns each row into an ItemDeviceData. After each request ends, the handler
 * compares the current page and keyword with the ones that were sent and issues one more request
 * if either changed.
 */
package com.alsaza.dianxiaobao.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.Toast;

import com.alsaza.dianxiaobao.R;
import com.alsaza.dianxiaobao.application.DianXiaoBaoApplication;
import com.alsaza.dianxiaobao.config.AppConfig;
import com.alsaza.dianxiaobao.entity.ItemDataPoint;
import com.alsaza.dianxiaobao.entity.ItemDeviceData;
import com.alsaza.dianxiaobao.http.JsonObjectCallback;
import com.alsaza.dianxiaobao.view.swipeRecyclerView.SwipeRecyclerView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备列表页面
 */
public class DeviceDataFragment extends Fragment implements View.OnClickListener, HomeFragment {

    /**
     * Kept across view re-creation so the list, the adapter and the receiver registration are set
     * up only once per fragment instance.
     */
    private View rootView;
    private Activity activity;

    /**
     * Sent as the devLocation parameter, so the server filters rows by it; an empty string is sent
     * as is.
     */
    private String keyword = "";        // 搜索关键字
    /**
     * One-based page index; 1 means the list is replaced, any higher value means rows are
     * appended.
     */
    private int pageNo = 1;             // 当前页码
    private boolean loading = false;    // 是否正在加载
    private SearchView searchView;

    /**
     * The adapter holds this same list, so every change here must be followed by
     * notifyDataSetChanged to show up on screen.
     */
    private List<ItemDeviceData> deviceList;
    private DeviceAdapter adapter;
    private SwipeRecyclerView recyclerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The first call inflates the layout, wires the views and starts the first load.
        if (rootView == null){
            activity = this.getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_tab2, null);
            initViews();
            loadData();
        }else {
            // A reused view may still sit in the container of an earlier onCreateView, and a view
            // can have only one parent, so it is detached before being returned again.
            ViewGroup parent = (ViewGroup)rootView.getParent();
            if (parent != null){
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    @SuppressLint("NewApi")
    private void initViews() {
        // Registered on the host activity and removed in onDestroy; the action string must match
        // the one checked in the receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.tab2_list");     // 注册监听事件
        this.getActivity().registerReceiver(receiver, intentFilter);

        searchView = (SearchView)rootView.findViewById(R.id.searchView1);
        searchView.setOnClickListener(this);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView's default handling; searching
                // already happens on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke resets to page 1 and requests again. Text typed while a request
                // is pending is requested when that request ends.
                keyword = newText;
                pageNo = 1;
                loadData();
                return false;
            }
        });

        // Created before the adapter because the adapter is given this exact list instance.
        deviceList = new ArrayList<>();
        adapter = new DeviceAdapter(this.getActivity(), deviceList);
        recyclerView = (SwipeRecyclerView)rootView.findViewById(R.id.swipeRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        recyclerView.getSwipeRefreshLayout().setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        recyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(this.getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {   // 下拉刷新
                pageNo = 1;
                loadData();
            }

            @Override
            public void onLoadMore() {   // 上拉加载
                // Incremented even while a request is pending; the handler then sees the page
                // changed and asks for it when the current request ends.
                pageNo++;
                loadData();
            }
        });
        Log.v("1111","------------12>" + recyclerView.getClipToPadding());
    }

    @Override
    public void onClick(View v) {
        // A tap on the collapsed search icon expands it and clears any old text; a tap on an
        // expanded view does nothing here.
        if (searchView.isIconified()){
            searchView.setIconified(false);
            searchView.setQuery("", true);      // 清空输入框
        }
    }

    /**
     * Public entry for callers outside the fragment; it goes through the same loading check, so a
     * reload asked for during a pending request runs when that request ends.
     */
    public void refresh(){
        pageNo = 1;
        loadData();
    }

    /**
     * 加载设备数据
     */
    private void loadData() {
        Log.v("1111","-------------->getData" + "监测");
        // Refresh, load-more, search and the broadcast all share this flag, so only one of them
        // can have a request out at a time. A page or keyword changed meanwhile is loaded when it
        // ends.
        if (!loading){
            loading = true;
            // These copies record what this request is for, so the callbacks can decide whether to
            // clear the list and whether the fields changed while it was pending.
            final int requestedPage = pageNo;
            final String requestedKeyword = keyword;
            OkHttpUtils
                    .get()
                    .url(AppConfig.baseUrl + "devLinkApi/getRegisterDevsAndDatas")
                    .addParams("userId", DianXiaoBaoApplication.getInstance().getPreferences().getString("userId", ""))
                    .addParams("devLocation", keyword)
                    .addParams("page", pageNo + "")
                    .addParams("row", "15")
                    .build().execute(new JsonObjectCallback() {
                @Override
                public void onResponse(Object response, int id) {
                    handleResponse((JSONObject) response, id);
                }

                public void handleResponse(JSONObject jsonObject, int id) {
                    try{
                        // An empty JSON object counts as no data; the list is left as it was.
                        if (jsonObject.length() > 0){
                            if ("1".equals(jsonObject.getString("statusCode"))){
                                // Uses the page this request sent, not the current pageNo, so a
                                // load-more issued meanwhile cannot stop page 1 from clearing the
                                // list.
                                if (requestedPage == 1){
                                    deviceList.clear();
                                    adapter.notifyDataSetChanged();
                                }
                                JSONObject resultData = jsonObject.getJSONObject("resultData");
                                JSONArray array = resultData.getJSONArray("rows");
                                // Rows are appended in server order; a row that fails to parse is
                                // dropped inside parseDevice, and the loop continues.
                                for (int j = 0; j < array.length(); j++) {
                                    JSONObject data = array.getJSONObject(j);
                                    parseDevice(data);
                                }
                            }else {
                                // With any statusCode other than "1", the server's message is
                                // shown and the list is kept unchanged.
                                Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            Toast.makeText(activity, "未获取到数据！", Toast.LENGTH_SHORT).show();
                        }
                    }catch (JSONException e){
                        // Rows parsed before the exception stay in the list; the block below runs
                        // on every path, the exception one included.
                        recyclerView.completeRefresh();
                        recyclerView.completeLoadMore();
                        recyclerView.setLoadMoreText("");
                        Toast.makeText(activity, "数据异常", Toast.LENGTH_SHORT).show();
                    }
                    // Ends both spinner states whichever kind of load started the request, then
                    // redraws and frees the flag.
                    recyclerView.completeRefresh();
                    recyclerView.completeLoadMore();
                    recyclerView.setLoadMoreText("");
                    adapter.notifyDataSetChanged();
                    loading = false;
                    // Example: page 1 with keyword "" is pending, and the user types "a", so
                    // keyword becomes "a" and that loadData call did nothing; here "a" differs
                    // from "", so page 1 is requested again with "a".
                    if (pageNo != requestedPage || !keyword.equals(requestedKeyword)) {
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
                    loading = false;
                    // A failed load-more is undone, so the next one asks for the same page again.
                    if (pageNo != requestedPage || !keyword.equals(requestedKeyword)) {
                        loadData();
                    } else if (pageNo > 1) {
                        // Example: load-more raises pageNo from 2 to 3 and page 3 fails; pageNo
                        // goes back to 2, so the next load-more asks for 3 again.
                        pageNo--;
                    }
                }
            });
        }
    }

    /**
     * 解析设备数据
     */
    private void parseDevice(JSONObject data) {
        // Any missing or mistyped field throws JSONException, which is caught below, so that
        // device is not added at all.
        try{
            ItemDeviceData itemDeviceData = new ItemDeviceData();
            itemDeviceData.setId(data.getString("serialNumber"));       // 设备id
            itemDeviceData.setName(data.getString("devLocation"));      // 设备名称
            itemDeviceData.setCompany(data.getString("comName"));       // 公司名称
            itemDeviceData.setStatus(data.getString("devStatus"));      // 设备状态
            // All three group flags start false and turn true only when at least one data point
            // lands in the matching A, B or C slots.
            itemDeviceData.setDataTypeA(false);
            itemDeviceData.setDataTypeB(false);
            itemDeviceData.setDataTypeC(false);

            JSONArray array = data.getJSONArray("devDataList");         // 设备数据集合
            List<ItemDataPoint> pointList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++){
                JSONObject point = array.getJSONObject(i);
                ItemDataPoint itemDataPoint = new ItemDataPoint();
                itemDataPoint.setId(point.getString("dataId"));
                itemDataPoint.setName(point.getString("dataName"));
                // org.json's getString returns the text "null" for a JSON null, which is what this
                // compares against; otherwise value and unit are joined with no space, for example
                // "12.5" and "A" give "12.5A".
                if ("null".equals(point.getString("dataValue"))){
                    itemDataPoint.setValue("暂无数据");
                }else {
                    itemDataPoint.setValue(point.getString("dataValue") + point.getString("dataUnit"));      // 数值加单位
                }
                // Each accepted propParam, or propParam plus dataIndex pair, gets a fixed order
                // from 1 to 14; points matching none of them are dropped and never shown.
                if ("5000".equals(point.getString("propParam"))){
                    itemDataPoint.setOrder(1);      // 设置属性排序顺序
                    pointList.add(itemDataPoint);
                }else if ("5009".equals(point.getString("propParam"))){
                    itemDataPoint.setOrder(2);
                    pointList.add(itemDataPoint);
                }else if ("1001".equals(point.getString("propParam")) && "1".equals(point.getString("dataIndex"))){
                    itemDataPoint.setOrder(3);      // 设置属性排序顺序
                    pointList.add(itemDataPoint);
                }else if ("5004".equals(point.getString("propParam"))){
                    itemDataPoint.setOrder(4);
                    pointList.add(itemDataPoint);
                }else if ("5001".equals(point.getString("propParam"))){
                    itemDataPoint.setOrder(5);
                    pointList.add(itemDataPoint);
                }else if ("5008".equals(point.getString("propParam")) && "13".equals(point.getString("dataIndex"))){
                    itemDataPoint.setOrder(6);
                    pointList.add(itemDataPoint);
                }else if ("1001".equals(point.getString("propParam")) && "3".equals(point.getString("dataIndex"))){
                    itemDataPoint.setOrder(7);
                    pointList.add(itemDataPoint);
                }else if ("5005".equals(point.getString("propParam"))){
                    itemDataPoint.setOrder(8);
                    pointList.add(itemDataPoint);
                }else if ("5002".equals(point.getString("propParam"))){
                    itemDataPoint.setOrder(9);
                    pointList.add(itemDataPoint);
                }else if ("5008".equals(point.getString("propParam")) && "14".equals(point.getString("dataIndex"))){
                    itemDataPoint.setOrder(10);
                    pointList.add(itemDataPoint);
                }else if ("1001".equals(point.getString("propParam")) && "4".equals(point.getString("dataIndex"))){
                    itemDataPoint.setOrder(11);
                    pointList.add(itemDataPoint);
                }else if ("5006".equals(point.getString("propParam"))){
                    itemDataPoint.setOrder(12);
                    pointList.add(itemDataPoint);
                }else if ("5003".equals(point.getString("propParam"))){
                    itemDataPoint.setOrder(13);
                    pointList.add(itemDataPoint);
                }else if ("5008".equals(point.getString("propParam")) && "15".equals(point.getString("dataIndex"))){
                    itemDataPoint.setOrder(14);
                    pointList.add(itemDataPoint);
                }
            }
            // 按排序顺序排列
            Collections.sort(pointList);
            // 将数据填充进设备
            for (int i = 0; i < pointList.size(); i++){
                // Each order writes one fixed slot: 1 and 2 go to the ungrouped slots, 3 to 6 to
                // group A, 7 to 10 to group B and 11 to 14 to group C. Two points with the same
                // order write the same slot, and the later one in the sorted list wins.
                switch (pointList.get(i).getOrder()){
                    case 1:
                        itemDeviceData.setDataName1(pointList.get(i).getName());
                        itemDeviceData.setDataValue1(pointList.get(i).getValue());
                        break;
                    case 2:
                        itemDeviceData.setDataName2(pointList.get(i).getName());
                        itemDeviceData.setDataValue2(pointList.get(i).getValue());
                        break;
                    case 3:
                        itemDeviceData.setDataNameA1(pointList.get(i).getName());
                        itemDeviceData.setDataValueA1(pointList.get(i).getValue());
                        itemDeviceData.setDataTypeA(true);
                        break;
                    case 4:
                        itemDeviceData.setDataNameA2(pointList.get(i).getName());
                        itemDeviceData.setDataValueA2(pointList.get(i).getValue());
                        itemDeviceData.setDataTypeA(true);
                        break;
                    case 5:
                        itemDeviceData.setDataNameA3(pointList.get(i).getName());
                        itemDeviceData.setDataValueA3(pointList.get(i).getValue());
                        itemDeviceData.setDataTypeA(true);
                        break;
                    case 6:
                        itemDeviceData.setDataNameA4(pointList.get(i).getName());
                        itemDeviceData.setDataValueA4(pointList.get(i).getValue());
                        itemDeviceData.setDataTypeA(true);
                        break;
                    case 7:
                        itemDeviceData.setDataNameB1(pointList.get(i).getName());
                        itemDeviceData.setDataValueB1(pointList.get(i).getValue());
                        itemDeviceData.setDataTypeB(true);
                        break;
                    case 8:
                        itemDeviceData.setDataNameB2(pointList.get(i).getName());
                        itemDeviceData.setDataValueB2(pointList.get(i).getValue());
                        itemDeviceData.setDataTypeB(true);
                        break;
                    case 9:
                        itemDeviceData.setDataNameB3(pointList.get(i).getName());
                        itemDeviceData.setDataValueB3(pointList.get(i).getValue());
                        itemDeviceData.setDataTypeB(true);
                        break;
                    case 10:
                        itemDeviceData.setDataNameB4(pointList.get(i).getName());
                        itemDeviceData.setDataValueB4(pointList.get(i).getValue());
                        itemDeviceData.setDataTypeB(true);
                        break;
                    case 11:
                        itemDeviceData.setDataNameC1(pointList.get(i).getName());
                        itemDeviceData.setDataValueC1(pointList.get(i).getValue());
                        itemDeviceData.setDataTypeC(true);
                        break;
                    case 12:
                        itemDeviceData.setDataNameC2(pointList.get(i).getName());
                        itemDeviceData.setDataValueC2(pointList.get(i).getValue());
                        itemDeviceData.setDataTypeC(true);
                        break;
                    case 13:
                        itemDeviceData.setDataNameC3(pointList.get(i).getName());
                        itemDeviceData.setDataValueC3(pointList.get(i).getValue());
                        itemDeviceData.setDataTypeC(true);
                        break;
                    case 14:
                        itemDeviceData.setDataNameC4(pointList.get(i).getName());
                        itemDeviceData.setDataValueC4(pointList.get(i).getValue());
                        itemDeviceData.setDataTypeC(true);
                        break;
                }
            }
            // The device is added after the adapter was last notified, so it shows up only when
            // the caller notifies the adapter.
            deviceList.add(itemDeviceData);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    // 收到广播，刷新列表
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Resets to page 1 and reloads, once any request in flight has ended.
            if(intent.getAction().equals("action.tab2_list")){      // 刷新本页面
                // Called on the main thread for a receiver registered without a handler, so it
                // shares pageNo and loading with the UI callbacks without extra locking.
                pageNo = 1;
                loadData();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initViews; it runs once per fragment instance because
        // initViews ran only once.
        getActivity().unregisterReceiver(receiver);     //注销广播
    }

}
