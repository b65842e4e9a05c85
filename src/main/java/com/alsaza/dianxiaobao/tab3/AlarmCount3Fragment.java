/*
 * Shows a paged, pull-to-refresh list of alarms of type ALARM_TYPE1, fetched with closed=1 for the
 * stored user id, and routes each tapped alarm to a detail screen chosen by its status. The root
 * view is inflated once and cached, so setup and the first page load happen only on the first
 * onCreateView. Pull-to-refresh, load-more and the "action.tab3_count3" broadcast change the
 * shared pageNo and call loadAlarms. Its callback rebuilds or extends alarmItems, which the
 * adapter displays, and shows the server's total in the activity's tv_tab3. The receiver is
 * registered in initViews and released in onDestroy.
 */
package com.alsaza.dianxiaobao.tab3;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alsaza.dianxiaobao.R;
import com.alsaza.dianxiaobao.application.DianXiaoBaoApplication;
import com.alsaza.dianxiaobao.config.AppConfig;
import com.alsaza.dianxiaobao.entity.Item;
import com.alsaza.dianxiaobao.http.JsonObjectCallback;
import com.alsaza.dianxiaobao.menu.AlarmAdapter;
import com.alsaza.dianxiaobao.util.StringUtils;
import com.alsaza.dianxiaobao.view.swipeRecyclerView.OnItemClickListener;
import com.alsaza.dianxiaobao.view.swipeRecyclerView.SwipeRecyclerView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmCount3Fragment extends Fragment {

    /**
     * Kept so the asynchronous callbacks can show toasts and reach the activity's count TextView.
     */
    private Activity activity;
    private View rootView;

    /**
     * Page sent with each request, starting at 1. Refresh and the broadcast reset it, load-more
     * increments it, and a failed load-more decrements it.
     */
    private int pageNo = 1;

    /**
     * Shared by reference with AlarmAdapter; notifyDataSetChanged must follow each change.
     */
    private List<Item> alarmItems;
    private AlarmAdapter adapter;
    private SwipeRecyclerView recyclerView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Later calls reuse the cached view without reloading. It is detached from any previous
        // parent first, because a view can belong to only one parent at a time.
        if (rootView == null){
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_tab3_count3, null);
            initViews();
            // Initial load of page 1, which clears and fills the list.
            loadAlarms();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();

            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }


    /**
     * Sets up the receiver, the adapter with its click routing, and the recycler view. It has to
     * run before loadAlarms, whose callbacks touch these fields.
     */
    private void initViews() {

        /* 定义广播 */
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.tab3_count3");
        // Registered on the activity rather than the fragment, and unregistered only in onDestroy.
        getActivity().registerReceiver(refreshReceiver, filter);

        alarmItems = new ArrayList<>();
        adapter = new AlarmAdapter(getActivity(), alarmItems);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, Item item) {
                // value1 holds the alarmStatus code. Codes 0 and 1 go to Detail1, code 2 to
                // Detail2 with the receiving user and meet time added, and code 4 to Detail3 with
                // the closing user, time, picture URL and note added. Any other code does nothing
                // on tap.
                if ("ALARMSTATUS1".equals(item.getValue1())||"ALARMSTATUS0".equals(item.getValue1())){
                    Intent intent = new Intent(getActivity(),ActivityTab3_Detail1.class);
                    // Each extra is named after the JSON field the Item value was parsed from.
                    intent.putExtra("alarmId",item.getId());
                    intent.putExtra("alarmStatusName",item.getStatus());
                    intent.putExtra("companyName",item.getCompany());
                    intent.putExtra("devLocation",item.getName());
                    intent.putExtra("alarmTime",item.getDate());
                    intent.putExtra("alarmContent",item.getContent());
                    intent.putExtra("vpaasDevDataId",item.getValue7());
                    intent.putExtra("alarmValue",item.getValue8());
                    intent.putExtra("dataUnit",item.getValue9());
                    startActivity(intent);
                } else if ("ALARMSTATUS2".equals(item.getValue1())){
                    Intent intent = new Intent(getActivity(),ActivityTab3_Detail2.class);
                    intent.putExtra("alarmId",item.getId());
                    intent.putExtra("alarmStatusName",item.getStatus());
                    intent.putExtra("companyName",item.getCompany());
                    intent.putExtra("devLocation",item.getName());
                    intent.putExtra("alarmTime",item.getDate());
                    intent.putExtra("alarmContent",item.getContent());
                    intent.putExtra("receiveUser",item.getPeople());
                    intent.putExtra("alarmMeetTime",item.getValue2());
                    intent.putExtra("vpaasDevDataId",item.getValue7());
                    intent.putExtra("alarmValue",item.getValue8());
                    intent.putExtra("dataUnit",item.getValue9());
                    startActivity(intent);
                } else if ("ALARMSTATUS4".equals(item.getValue1())){
                    Intent intent = new Intent(getActivity(),ActivityTab3_Detail3.class);
                    intent.putExtra("alarmId",item.getId());
                    intent.putExtra("alarmStatusName",item.getStatus());
                    intent.putExtra("companyName",item.getCompany());
                    intent.putExtra("devLocation",item.getName());
                    intent.putExtra("alarmTime",item.getDate());
                    intent.putExtra("alarmContent",item.getContent());
                    intent.putExtra("receiveUser",item.getPeople());
                    intent.putExtra("alarmMeetTime",item.getValue2());
                    intent.putExtra("closeUser",item.getValue3());
                    intent.putExtra("alarmCloseTime",item.getValue4());
                    intent.putExtra("closePicUrl",item.getValue5());
                    intent.putExtra("alarmNote",item.getValue6());
                    intent.putExtra("vpaasDevDataId",item.getValue7());
                    intent.putExtra("alarmValue",item.getValue8());
                    intent.putExtra("dataUnit",item.getValue9());
                    startActivity(intent);
                }
            }
        });

        recyclerView = (SwipeRecyclerView) rootView.findViewById(R.id.swipeRecyclerView);
        // The accent colour is applied to the pull-to-refresh spinner.
        recyclerView.getSwipeRefreshLayout().setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        recyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // With pageNo at 1, the response handler clears the old rows before adding new
                // ones.
                pageNo = 1;
                loadAlarms();
            }

            @Override
            public void onLoadMore() {
                // The page advances before the request, and the response appends to the current
                // items. A failed request takes it back.
                pageNo++;
                loadAlarms();
            }
        });
    }

    /**
     * 加载数据
     */
    private void loadAlarms() {
        // Records which page this call requested. If pageNo has moved by the time the reply comes,
        // a later-page reply is discarded. For example, a request for page 2 sent before a refresh
        // reset pageNo to 1 arrives with 2 != 1, so it adds no rows.
        final int requestedPage = pageNo;
        OkHttpUtils
                .get()
                .url(AppConfig.baseUrl + "alarmApi/selectAlarmList")
                .addParams("userId", DianXiaoBaoApplication.getInstance().getPreferences().getString("userId", ""))
                .addParams("closed","1")
                .addParams("alarmType", "ALARM_TYPE1")
                .addParams("page", "" + pageNo)
                .addParams("row", "15")
                .build()
                .execute(new JsonObjectCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        // The callback result is cast to JSONObject; any other type throws
                        // ClassCastException here.
                        parseResponse((JSONObject) response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        // Both the refresh and load-more indicators are cleared, since either one
                        // may be showing.
                        recyclerView.completeRefresh();
                        recyclerView.completeLoadMore();
                        recyclerView.setLoadMoreText("");
                        Toast.makeText(activity, "服务异常,请稍后重试!", Toast.LENGTH_SHORT).show();
                        // A failed load-more is undone, so the next one asks for the same page
                        // again.
                        if (requestedPage > 1 && requestedPage == pageNo) {
                            pageNo--;
                        }
                    }

                    // Updates the count, the list and the adapter on success, shows a toast on
                    // other outcomes, and always stops the indicators at the end.
                    public void parseResponse(JSONObject response, int id) {
                        try {
                            // A response with no keys only shows the no-data toast and leaves the
                            // list as it is.
                            if (response.length() > 0) {
                                // The success flag must read exactly "true" as text; anything else
                                // shows the server's message.
                                if ("true".equals(response.getString("success"))) {
                                    JSONObject resultData = response.getJSONObject("resultData");
                                    int total = resultData.getInt("total");
                                    // The total is shown in a view that belongs to the host
                                    // activity, not in this fragment's rootView.
                                    TextView textView = (TextView) activity.findViewById(R.id.tv_tab3);
                                    textView.setText(""+total);
                                    // Clearing only on page 1 makes a refresh replace the list
                                    // while later pages append. A later page asked for before a
                                    // reload started belongs to the old list and is dropped.
                                    if (requestedPage == 1) {
                                        alarmItems.clear();
                                        adapter.notifyDataSetChanged();
                                    }
                                    JSONArray rows = requestedPage > 1 && requestedPage != pageNo ? new JSONArray() : resultData.getJSONArray("rows");
                                    for (int i = 0; i < rows.length(); i++) {
                                        JSONObject object = rows.getJSONObject(i);
                                        Item item = new Item();
                                        // A missing key makes getString throw, which ends the loop
                                        // early. Rows already added remain, and the catch shows
                                        // the data-error toast.
                                        item.setId(object.getString("alarmId"));
                                        item.setName(StringUtils.normalize(object.getString("devLocation")));
                                        item.setStatus(object.getString("alarmStatusName"));
                                        // The raw status code goes into value1 for click routing,
                                        // and the display name goes into status.
                                        item.setValue1(object.getString("alarmStatus"));
                                        item.setType(object.getString("alarmTypeName"));
                                        item.setDate(object.getString("alarmTime"));
                                        // Only location, company, alarm value and unit go through
                                        // StringUtils.normalize.
                                        item.setCompany(StringUtils.normalize(object.getString("companyName")));
                                        item.setContent(object.getString("alarmContent"));

                                        item.setPeople(object.getString("receiveUser"));
                                        item.setValue2(object.getString("alarmMeetTime"));

                                        item.setValue3(object.getString("closeUser"));
                                        item.setValue4(object.getString("alarmCloseTime"));
                                        item.setValue5(object.getString("closePicUrl"));
                                        item.setValue6(object.getString("alarmNote"));

                                        item.setValue7(object.getString("vpaasDevDataId"));
                                        item.setValue8(StringUtils.normalize(object.getString("alarmValue")));
                                        item.setValue9(StringUtils.normalize(object.getString("dataUnit")));

                                        alarmItems.add(item);
                                    }
                                    adapter.notifyDataSetChanged();
                                } else {
                                    Toast.makeText(activity, response.getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(activity, "未获取到数据！", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // The same indicator calls run again after the try block, which this
                            // path also reaches.
                            recyclerView.completeRefresh();
                            recyclerView.completeLoadMore();
                            recyclerView.setLoadMoreText("");
                            Toast.makeText(activity, "数据异常", Toast.LENGTH_SHORT).show();
                        }
                        // Runs after every outcome of the response, so neither indicator is left
                        // spinning.
                        recyclerView.completeRefresh();
                        recyclerView.completeLoadMore();
                        recyclerView.setLoadMoreText("");
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Lets other screens force a reload from page 1 by broadcasting this action.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action even though the registered filter holds only this one.
            if (intent.getAction().equals("action.tab3_count3")) {
                pageNo = 1;
                loadAlarms();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initViews and needs the fragment to still be attached to
        // its activity.
        getActivity().unregisterReceiver(refreshReceiver);
    }
}
