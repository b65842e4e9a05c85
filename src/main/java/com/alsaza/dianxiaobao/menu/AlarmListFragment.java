/*
 * Shows a paged list of closed alarms and keeps a count view and the launcher badge in step with
 * the open-alarm total. The view is inflated once and reused. initViews wires the adapter,
 * pull-to-refresh, load-more and a broadcast receiver, and each of these funnels into loadData.
 * loadData sends two GET requests at once: one for a page of closed alarms, which replaces or
 * extends alarmItems, and one for open alarms, whose total drives tv_num and the badge. Every
 * trigger shares the page field and the loading flag, and a list load ends by reloading if page
 * moved while it ran.
 */
package com.alsaza.dianxiaobao.menu;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alsaza.dianxiaobao.R;
import com.alsaza.dianxiaobao.application.DianXiaoBaoApplication;
import com.alsaza.dianxiaobao.config.AppConfig;
import com.alsaza.dianxiaobao.entity.Item;
import com.alsaza.dianxiaobao.http.JsonObjectCallback;
import com.alsaza.dianxiaobao.tab3.ActivityTab3_Count;
import com.alsaza.dianxiaobao.tab3.ActivityTab3_Detail1;
import com.alsaza.dianxiaobao.tab3.ActivityTab3_Detail2;
import com.alsaza.dianxiaobao.tab3.ActivityTab3_Detail3;
import com.alsaza.dianxiaobao.util.StringUtils;
import com.alsaza.dianxiaobao.view.swipeRecyclerView.OnItemClickListener;
import com.alsaza.dianxiaobao.view.swipeRecyclerView.SwipeRecyclerView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmListFragment extends Fragment implements View.OnClickListener, HomeFragment {

    /**
     * Kept from onCreateView so the network callbacks can show Toasts and look up tv_num after a
     * request returns.
     */
    private Activity activity;
    /**
     * Inflated once; later onCreateView calls return this same view, so the rows and scroll state
     * survive view recreation.
     */
    private View rootView;
    private ImageView countIcon;
    private LinearLayout emptyLayout;

    /**
     * Backing list shared with alarmAdapter; handleResponse clears it for a page-1 answer and
     * appends each row, then notifies the adapter.
     */
    private List<Item> alarmItems;
    private AlarmAdapter alarmAdapter;
    private SwipeRecyclerView swipeList;

    /**
     * One-based page number sent with row=15. Pull-to-refresh, the receiver and refresh() reset it
     * to 1, load-more raises it, and a failed load-more lowers it back.
     */
    private int page = 1;
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Resets to the first page and reloads; when that load succeeds, its rows replace the
            // current ones.
            if (intent.getAction().equals("action.tab3_list")) {
                page = 1;
                loadData();
            }
        }
    };
    /**
     * True while the list request is in flight. loadData returns without sending anything while it
     * is set; when the request ends, a page changed meanwhile is loaded then. Only the list
     * request's callbacks clear it; the badge request does not.
     */
    private boolean loading = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_tab3, null);

            initViews();

            loadData();
        } else {
            // A View may have only one parent, so the cached view is detached from the container
            // it was last added to before it is returned again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * If a page-1 load is already running, nothing new is sent, because page still equals the
     * in-flight page. If page 3 is in flight, the reset to 1 makes that load request page 1 when
     * it ends.
     */
    public void refresh() {
        page = 1;
        loadData();
    }

    private void initViews() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.tab3_list");
        // Registered only on the first onCreateView, matching the single unregister in onDestroy.
        getActivity().registerReceiver(refreshReceiver, intentFilter);

        countIcon = (ImageView) rootView.findViewById(R.id.iv_count);
        countIcon.setOnClickListener(this);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_list_null);
        // The count icon starts hidden, so onClick can only fire once something makes it visible.
        countIcon.setVisibility(View.GONE);

        alarmItems = new ArrayList<>();
        alarmAdapter = new AlarmAdapter(getActivity(), alarmItems);
        alarmAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, Item item) {
                // The raw alarmStatus code in value1 picks the screen. Codes 0 and 1 open Detail1
                // with the basic fields, 2 adds receiver and meet time for Detail2, and 4 adds
                // close user, time, picture and note for Detail3. Any other code, e.g.
                // ALARMSTATUS3, opens nothing. value7 to value9 carry the device data id, alarm
                // value and unit in every case.
                if ("ALARMSTATUS1".equals(item.getValue1()) || "ALARMSTATUS0".equals(item.getValue1())) {
                    Intent intent = new Intent(getActivity(), ActivityTab3_Detail1.class);
                    intent.putExtra("alarmId", item.getId());
                    intent.putExtra("alarmStatusName", item.getStatus());
                    intent.putExtra("companyName", item.getCompany());
                    intent.putExtra("devLocation", item.getName());
                    intent.putExtra("alarmTime", item.getDate());
                    intent.putExtra("alarmContent", item.getContent());
                    intent.putExtra("vpaasDevDataId",item.getValue7());
                    intent.putExtra("alarmValue",item.getValue8());
                    intent.putExtra("dataUnit",item.getValue9());
                    startActivity(intent);
                } else if ("ALARMSTATUS2".equals(item.getValue1())) {

                    Intent intent = new Intent(getActivity(), ActivityTab3_Detail2.class);
                    intent.putExtra("alarmId", item.getId());
                    intent.putExtra("alarmStatusName", item.getStatus());
                    intent.putExtra("companyName", item.getCompany());
                    intent.putExtra("devLocation", item.getName());
                    intent.putExtra("alarmTime", item.getDate());
                    intent.putExtra("alarmContent", item.getContent());
                    intent.putExtra("receiveUser", item.getPeople());
                    intent.putExtra("alarmMeetTime", item.getValue2());
                    intent.putExtra("vpaasDevDataId",item.getValue7());
                    intent.putExtra("alarmValue",item.getValue8());
                    intent.putExtra("dataUnit",item.getValue9());
                    startActivity(intent);
                } else if ("ALARMSTATUS4".equals(item.getValue1())) {
                    Intent intent = new Intent(getActivity(), ActivityTab3_Detail3.class);
                    intent.putExtra("alarmId", item.getId());
                    intent.putExtra("alarmStatusName", item.getStatus());
                    intent.putExtra("companyName", item.getCompany());
                    intent.putExtra("devLocation", item.getName());
                    intent.putExtra("alarmTime", item.getDate());
                    intent.putExtra("alarmContent", item.getContent());
                    intent.putExtra("receiveUser", item.getPeople());
                    intent.putExtra("alarmMeetTime", item.getValue2());
                    intent.putExtra("closeUser", item.getValue3());
                    intent.putExtra("alarmCloseTime", item.getValue4());
                    intent.putExtra("closePicUrl", item.getValue5());
                    intent.putExtra("alarmNote", item.getValue6());
                    intent.putExtra("vpaasDevDataId",item.getValue7());
                    intent.putExtra("alarmValue",item.getValue8());
                    intent.putExtra("dataUnit",item.getValue9());
                    startActivity(intent);
                } else {
                    return;
                }

            }
        });

        swipeList = (SwipeRecyclerView) rootView.findViewById(R.id.swipeRecyclerView);
        swipeList.getSwipeRefreshLayout().setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        swipeList.getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));
        swipeList.setAdapter(alarmAdapter);
        swipeList.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // Starts over from the first page; the page-1 answer clears the list before
                // appending.
                page = 1;
                loadData();
            }

            @Override
            public void onLoadMore() {
                // Page is advanced before loadData's loading check. If a load is still running, the
                // new page is requested when that load ends.
                page++;
                loadData();
            }
        });


    }

    private void loadData() {
        Log.v("1111", "-------------->getData告警");
        // While a list request runs, a changed page is picked up by the end of that request
        // instead of by a second request.
        if (!loading) {
            loading = true;
            // Snapshot of the page this request asks for. Callbacks compare it with page to spot a
            // newer request, and use it rather than page to decide whether to clear the list.
            final int requestedPage = page;
            // Closed alarms for the saved userId, 15 rows per page, with no alarm type filter.
            OkHttpUtils.get().url(AppConfig.baseUrl + "alarmApi/selectAlarmList")
                    .addParams("userId", DianXiaoBaoApplication.getInstance().getPreferences().getString("userId", ""))
                    .addParams("closed", "1")// 告警状态 0-未关闭 1-已关闭
                    .addParams("alarmType", "")// 告警类别-可以不填
                    .addParams("page", page + "")
                    .addParams("row", 15 + "")
                    .build()
                    .execute(new JsonObjectCallback() {
                        @Override
                        public void onResponse(Object response, int id) {
                            handleResponse((JSONObject) response, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            e.printStackTrace();
                            swipeList.completeRefresh();
                            swipeList.completeLoadMore();
                            swipeList.setLoadMoreText("");
                            // On failure the empty placeholder is hidden, even when no rows are
                            // loaded.
                            emptyLayout.setVisibility(View.GONE);
                            Toast.makeText(activity, "服务异常,请稍后重试!", Toast.LENGTH_SHORT).show();
                            loading = false;
                            // A page asked for meanwhile is loaded now; a failed load-more is
                            // undone, so the next one asks for the same page again.
                            if (page != requestedPage) {
                                loadData();
                            } else if (page > 1) {
                                // Example: load-more moves page from 2 to 3 and fails; page
                                // returns to 2, so the next load-more asks for 3 again.
                                page--;
                            }
                        }

                        public void handleResponse(JSONObject response, int id) {
                            try {
                                // An empty JSON object counts as no data: only a toast is shown
                                // and the list stays as it was.
                                if (response.length() > 0) {
                                    // statusCode "1" means success. Any other code shows the
                                    // server's message and keeps the current rows.
                                    if ("1".equals(response.getString("statusCode"))) {
                                        JSONObject resultData = response.getJSONObject("resultData");
                                        // Keyed on the page this response answers, so a page-1
                                        // result replaces the rows even if page has since moved
                                        // on.
                                        if (requestedPage == 1){
                                            alarmItems.clear();
                                            alarmAdapter.notifyDataSetChanged();
                                        }
                                        JSONArray listArray = resultData.getJSONArray("rows");
                                        // Each row must carry every key read below. A missing key
                                        // throws JSONException, and the rows of this page added
                                        // before it stay in the list.
                                        for (int i = 0; i < listArray.length(); i++) {
                                            JSONObject object = listArray.getJSONObject(i);
                                            Item rowItem = new Item();
                                            rowItem.setId(object.getString("alarmId"));
                                            rowItem.setName(StringUtils.normalize(object.getString("devLocation")));// 设备名称
                                            rowItem.setStatus(object.getString("alarmStatusName"));
                                            rowItem.setValue1(object.getString("alarmStatus"));// 告警状态ID
                                            rowItem.setType(object.getString("alarmTypeName"));
                                            rowItem.setDate(object.getString("alarmTime"));
                                            rowItem.setCompany(StringUtils.normalize(object.getString("companyName")));
                                            rowItem.setContent(object.getString("alarmContent"));
                                            rowItem.setPeople(object.getString("receiveUser"));

                                            rowItem.setValue2(object.getString("alarmMeetTime"));// 告警接收时间
                                            rowItem.setValue3(object.getString("closeUser"));// 关闭人
                                            rowItem.setValue4(object.getString("alarmCloseTime"));// 关闭时间
                                            rowItem.setValue5(object.getString("closePicUrl"));// 关闭图片
                                            rowItem.setValue6(object.getString("alarmNote")); // 关闭备注
                                            rowItem.setValue7(object.getString("vpaasDevDataId"));
                                            rowItem.setValue8(StringUtils.normalize(object.getString("alarmValue")));
                                            rowItem.setValue9(StringUtils.normalize(object.getString("dataUnit")));
                                            rowItem.setValue10(object.getString("alarmType"));
                                            alarmItems.add(rowItem);
                                        }
                                        alarmAdapter.notifyDataSetChanged();
                                    } else {
                                        Toast.makeText(activity, response.getString("message"), Toast.LENGTH_SHORT).show();
                                    }

                                } else {
                                    Toast.makeText(activity, "未获取到数据！", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                // These completions run again after the catch; the catch itself
                                // adds only the data-error toast.
                                swipeList.completeRefresh();
                                swipeList.completeLoadMore();
                                swipeList.setLoadMoreText("");
                                Toast.makeText(activity, "数据异常", Toast.LENGTH_SHORT).show();
                            }
                            // Common end for success, server error, empty response and parse
                            // error: stop both spinners, clear the footer text, refresh the
                            // adapter, and show the empty layout only when no rows remain.
                            swipeList.completeRefresh();
                            swipeList.completeLoadMore();
                            swipeList.setLoadMoreText("");
                            alarmAdapter.notifyDataSetChanged();
                            if (alarmItems.size() > 0) {
                                emptyLayout.setVisibility(View.GONE);
                            } else {
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                            // Cleared before the follow-up check, so the reload below is not
                            // stopped by the loading guard.
                            loading = false;
                            // A page asked for while this request was in flight is loaded now.
                            if (page != requestedPage) {
                                loadData();
                            }
                        }
                    });


            // 现有告警总数，用于角标显示
            OkHttpUtils.get().url(AppConfig.baseUrl + "alarmApi/selectAlarmList")
                    .addParams("userId", DianXiaoBaoApplication.getInstance().getPreferences().getString("userId", ""))
                    .addParams("closed", "0")// 告警状态 0为现有告警 1为历史告警
                    .addParams("alarmType", "")// 告警类别-可以不填
                    .addParams("page", page + "")
                    .addParams("row", 15 + "")
                    .build()
                    .execute(new JsonObjectCallback() {
                        // This request runs alongside every list load, including refresh and
                        // load-more, and sends the current page. Only resultData.total is read,
                        // and it neither sets nor clears loading.
                        @Override
                        public void onResponse(Object response, int id) {
                            handleResponse((JSONObject) response, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            e.printStackTrace();
                            try{
                                // On error tv_num is hidden through MainActivity.instance. Any
                                // exception from that lookup is swallowed, so the badge below is
                                // still cleared.
                                TextView countView = (TextView) MainActivity.instance.findViewById(R.id.tv_num);
                                countView.setVisibility(View.GONE);
                            } catch (Exception ex) {
                            }
                            ShortcutBadger.applyCount(activity, 0);
                        }

                        // On success total sets both the tv_num text and the launcher badge: total
                        // 7 shows "7" and badge 7, while total 0 hides the view and clears the
                        // badge. An empty response, any other status code or a JSON error leaves
                        // both as they were.
                        public void handleResponse(JSONObject response, int id) {
                            try {
                                if (response.length() > 0) {
                                    if ("1".equals(response.getString("statusCode"))) {
                                        JSONObject object = response.getJSONObject("resultData");
                                        int total = object.getInt("total");
                                        Log.v("111", "------------>" + total);
                                        TextView countView = (TextView) activity.findViewById(R.id.tv_num);
                                        if (total == 0) {
                                            countView.setVisibility(View.GONE);
                                            ShortcutBadger.applyCount(activity, 0);
                                        } else {
                                            countView.setText(total + "");
                                            countView.setVisibility(View.VISIBLE);
                                            ShortcutBadger.applyCount(activity, total);
                                        }

                                    }
                                }
                            } catch (JSONException e) {
                            }
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        // Only the count icon registers this listener.
        if (v == countIcon) {
            startActivity(new Intent(getActivity(), ActivityTab3_Count.class));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initViews. The receiver stays registered across view
        // recreation until the fragment is destroyed.
        getActivity().unregisterReceiver(refreshReceiver);
    }
}
