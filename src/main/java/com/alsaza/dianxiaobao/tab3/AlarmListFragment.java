/*
 * Lists closed alarms for the signed-in user as a paged, pull-to-refresh list and opens a detail
 * screen for the one tapped. onCreateView builds the view once, then initRecyclerView wires the
 * adapter, the click handler, and the refresh and load-more callbacks. Those callbacks, and a
 * broadcast with action "action.tab3_count1", all set pageIndex and call loadAlarmList.
 * loadAlarmList asks the server for 15 rows of that page, turns each row into an Item, and either
 * replaces or extends alarmItems, which the adapter displays. The receiver is registered in
 * initRecyclerView and unregistered in onDestroy.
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

public class AlarmListFragment extends Fragment {
    private Activity activity;
    private View rootView;
    private SwipeRecyclerView recyclerView;
    private AlarmAdapter adapter;
    /**
     * Filled only by loadAlarmList, which clears it for page 1 and appends for later pages.
     */
    private List<Item> alarmItems;
    /**
     * The 1-based page of the latest request; refresh and the broadcast reset it to 1, and
     * load-more raises it.
     */
    private int pageIndex = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built and the first load started only once. When the fragment's view is
        // created again, the cached view is first taken off its old parent, because a view that
        // still has a parent cannot be added to another one.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_tab3_count1, null);
            initRecyclerView();
            loadAlarmList();
        } else {
            ViewGroup viewGroup = (ViewGroup) rootView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(rootView);
            }
        }
        return rootView;
    }

    private void initRecyclerView() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.tab3_count1");
        // Registered on the host activity, so the matching unregister in onDestroy also goes
        // through getActivity().
        getActivity().registerReceiver(refreshReceiver, intentFilter);

        alarmItems = new ArrayList<>();
        adapter = new AlarmAdapter(getActivity(), alarmItems);
        // Open the detail screen that matches the alarm status
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, Item item) {
                // Items are routed by the status code in value1. ALARMSTATUS0 and ALARMSTATUS1 go
                // to ActivityTab3_Detail1, ALARMSTATUS2 goes to ActivityTab3_Detail2 with receiver
                // and meet time added, and ALARMSTATUS4 goes to ActivityTab3_Detail3 with close
                // user, close time, pictures and note added. Any other code opens nothing.
                if ("ALARMSTATUS1".equals(item.getValue1()) || "ALARMSTATUS0".equals(item.getValue1())) {
                    Intent intent = new Intent(getActivity(), ActivityTab3_Detail1.class);
                    intent.putExtra("alarmId", item.getId());
                    intent.putExtra("alarmStatusName", item.getStatus());
                    intent.putExtra("companyName", item.getCompany());
                    intent.putExtra("devLocation", item.getName());
                    intent.putExtra("alarmTime", item.getDate());
                    intent.putExtra("alarmContent", item.getContent());
                    intent.putExtra("vpaasDevDataId", item.getValue7());
                    intent.putExtra("alarmValue", item.getValue8());
                    intent.putExtra("dataUnit", item.getValue9());
                    startActivity(intent);
                }else if("ALARMSTATUS2".equals(item.getValue1())){
                    Intent intent = new Intent(getActivity(), ActivityTab3_Detail2.class);
                    intent.putExtra("alarmId", item.getId());
                    intent.putExtra("alarmStatusName", item.getStatus());
                    intent.putExtra("companyName", item.getCompany());
                    intent.putExtra("devLocation", item.getName());
                    intent.putExtra("alarmTime", item.getDate());
                    intent.putExtra("alarmContent", item.getContent());
                    intent.putExtra("receiveUser", item.getPeople());
                    intent.putExtra("alarmMeetTime", item.getValue2());
                    intent.putExtra("vpaasDevDataId", item.getValue7());
                    intent.putExtra("alarmValue", item.getValue8());
                    intent.putExtra("dataUnit", item.getValue9());
                    startActivity(intent);
                }else if ("ALARMSTATUS4".equals(item.getValue1())){
                    Intent intent = new Intent(getActivity(), ActivityTab3_Detail3.class);
                    intent.putExtra("alarmId", item.getId());
                    intent.putExtra("alarmStatusName", item.getStatus());
                    intent.putExtra("companyName", item.getCompany());
                    intent.putExtra("devLocation", item.getName());
                    intent.putExtra("alarmTime", item.getDate());
                    intent.putExtra("alarmContent", item.getContent());
                    intent.putExtra("receiveUser", item.getPeople());
                    intent.putExtra("alarmMeetTime", item.getValue2());
                    intent.putExtra("closeUser",item.getValue3());
                    intent.putExtra("alarmCloseTime",item.getValue4());
                    intent.putExtra("closePicUrl",item.getValue5());
                    intent.putExtra("alarmNote",item.getValue6());
                    intent.putExtra("vpaasDevDataId", item.getValue7());
                    intent.putExtra("alarmValue", item.getValue8());
                    intent.putExtra("dataUnit", item.getValue9());
                    startActivity(intent);
                }
            }
        });
        recyclerView = (SwipeRecyclerView) rootView.findViewById(R.id.swipeRecyclerView);
        recyclerView.getSwipeRefreshLayout().setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        recyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                loadAlarmList();
            }

            @Override
            public void onLoadMore() {
                // Pages start at 1, and the index is advanced before the request so the response
                // is appended. A failed request takes it back.
                pageIndex++;
                loadAlarmList();
            }
        });
    }

    private void loadAlarmList() {
        // Captured so that the callback can compare the page it asked for with pageIndex when the
        // reply arrives. For example, a load-more for page 3 followed by a refresh gives
        // requestedPage 3 and pageIndex 1.
        final int requestedPage = pageIndex;
        OkHttpUtils.get().url(AppConfig.baseUrl + "alarmApi/selectAlarmList")
                .addParams("userId", DianXiaoBaoApplication.getInstance().getPreferences().getString("userId", ""))
                .addParams("closed", "1")
                .addParams("alarmType", "")
                .addParams("page", pageIndex + "")
                .addParams("row", 15 + "")
                .build().execute(new JsonObjectCallback() {
            @Override
            public void onResponse(Object response, int id) {
                handleResponse((JSONObject) response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
                // Both indicators are ended and the load-more text cleared, since either a refresh
                // or a load-more may have started this request.
                recyclerView.completeRefresh();
                recyclerView.completeLoadMore();
                recyclerView.setLoadMoreText("");
                Toast.makeText(activity, "服务异常,请稍后重试!", Toast.LENGTH_SHORT).show();
                // A failed load-more is undone, so the next one asks for the same page again.
                if (requestedPage > 1 && requestedPage == pageIndex) {
                    pageIndex--;
                }
            }

            public void handleResponse(JSONObject jsonObject, int id) {
                try {
                    if (jsonObject.length() > 0) {
                        if ("true".equals(jsonObject.getString("success"))) {
                            JSONObject responseObject = jsonObject.getJSONObject("resultData");
                            int total = responseObject.getInt("total");
                            // The total is written into tv_tab1 of the host activity, so that view
                            // must exist in the activity's layout rather than the fragment's.
                            TextView countTextView = (TextView) activity.findViewById(R.id.tv_tab1);
                            countTextView.setText(total + "");
                            // The page is the one requested. Page 1 replaces the list, and any
                            // later page appends; a later page asked for before a reload started
                            // belongs to the old list and is dropped.
                            if (requestedPage == 1) {
                                alarmItems.clear();
                                adapter.notifyDataSetChanged();
                            }
                            // With requestedPage 3 and pageIndex 1, an empty array is used, so no
                            // rows are added, though the total is still updated.
                            JSONArray jsonArray = requestedPage > 1 && requestedPage != pageIndex ? new JSONArray() : responseObject.getJSONArray("rows");
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject object = jsonArray.getJSONObject(j);
                                Item item = new Item();
                                // The value fields carry what the detail screens need: value1 is
                                // the status code, value2 the meet time, value3 the close user,
                                // value4 the close time, value5 the comma-separated picture URLs,
                                // value6 the note, value7 the data id, value8 the alarm value, and
                                // value9 the unit.
                                item.setId(object.getString("alarmId"));
                                // StringUtils.normalize runs only on location, company, alarm
                                // value and unit; the other fields are stored as received.
                                item.setName(StringUtils.normalize(object.getString("devLocation")));
                                item.setStatus(object.getString("alarmStatusName"));
                                item.setValue1(object.getString("alarmStatus"));
                                item.setType(object.getString("alarmTypeName"));
                                item.setDate(object.getString("alarmTime"));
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
                            // A reply whose success is anything but "true" shows the server's
                            // message, and an empty object shows a fixed notice.
                            Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "未获取到数据！", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A missing key or a wrong type stops parsing part way, so rows read before
                    // that point stay in the list.
                    recyclerView.completeRefresh();
                    recyclerView.completeLoadMore();
                    recyclerView.setLoadMoreText("");
                    Toast.makeText(activity, "数据异常", Toast.LENGTH_SHORT).show();
                }
                // These lines run after every path, including the catch, so each reply ends both
                // indicators and redraws the list.
                recyclerView.completeRefresh();
                recyclerView.completeLoadMore();
                recyclerView.setLoadMoreText("");
                adapter.notifyDataSetChanged();
            }

        });
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A match starts over from page 1, so the reply replaces the list instead of appending
            // to it.
            if (intent.getAction().equals("action.tab3_count1")) {
                pageIndex = 1;
                loadAlarmList();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initRecyclerView, so the activity stops delivering
        // refresh broadcasts to this fragment.
        getActivity().unregisterReceiver(refreshReceiver);
    }
}
