/*
 * Shows a paged, searchable list of registered devices, each row showing a location and a company
 * name. The view is inflated once and reused. initViews wires a capture icon, a SearchView whose
 * text is sent as the devLocation filter, pull-to-refresh, load-more and a broadcast receiver;
 * each of these sets page or keyword and calls loadData. loadData sends one request at a time,
 * guarded by loading, and when a request ends it reloads if page or keyword changed meanwhile.
 * Page-1 answers replace deviceItems, and later pages append to it.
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
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.Toast;

import com.alsaza.dianxiaobao.R;
import com.alsaza.dianxiaobao.application.DianXiaoBaoApplication;
import com.alsaza.dianxiaobao.config.AppConfig;
import com.alsaza.dianxiaobao.entity.Item;
import com.alsaza.dianxiaobao.http.JsonObjectCallback;
import com.alsaza.dianxiaobao.util.StringUtils;
import com.alsaza.dianxiaobao.view.swipeRecyclerView.SwipeRecyclerView;
import com.alsaza.dianxiaobao.view.zxing.CaptureActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceListFragment extends Fragment implements View.OnClickListener {

    private Activity activity;
    private View rootView;
    private ImageView captureIcon;
    private SearchView searchView;

    private List<Item> deviceItems;
    private SummaryAdapter deviceAdapter;
    private SwipeRecyclerView swipeList;

    /**
     * Sent as devLocation on every request; starts empty and follows each change of the search
     * text.
     */
    private String keyword = "";
    /**
     * One-based page, 15 rows per request. Pull-to-refresh, the receiver and each search change
     * reset it to 1.
     */
    private int page = 1;
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads from page 1 with the current keyword.
            if (intent.getAction().equals("action.tab4_list")) {
                page = 1;
                loadData();
            }
        }
    };
    /**
     * True while a request is in flight. loadData returns without sending anything while it is
     * set; when the request ends, a page or keyword changed meanwhile is loaded then.
     */
    private boolean loading = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_tab4, null);

            initViews();

            loadData();
        } else {
            // A View may have only one parent, so the cached view is detached from its previous
            // container before it is returned again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void initViews() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.tab4_list");
        // Registered only on the first onCreateView, matching the single unregister in onDestroy.
        getActivity().registerReceiver(refreshReceiver, intentFilter);

        captureIcon = (ImageView) rootView.findViewById(R.id.iv_capture);
        captureIcon.setOnClickListener(this);

        searchView = (SearchView) rootView.findViewById(R.id.searchView1);
        // A click on the search view goes to onClick, which expands it when it is iconified.
        searchView.setOnClickListener(this);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to SearchView's own handling; the results already
                // follow each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {

                // Every keystroke reloads from page 1. If a load is already running, the keyword is
                // requested when that load ends.
                keyword = s;
                page = 1;
                // Example: typing "a" starts a load. Typing "ab" while it runs only stores "ab".
                // When the first load ends the keyword differs, so page 1 for "ab" is loaded and
                // replaces the rows.
                loadData();

                return false;
            }
        });

        deviceItems = new ArrayList<>();
        deviceAdapter = new SummaryAdapter(getActivity(), deviceItems);

        swipeList = (SwipeRecyclerView) rootView.findViewById(R.id.swipeRecyclerView);
        swipeList.getSwipeRefreshLayout().setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        swipeList.getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));
        swipeList.getRecyclerView().addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        swipeList.setAdapter(deviceAdapter);
        swipeList.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadData();
            }

            @Override
            public void onLoadMore() {
                // While a load is running, the new page is requested when that load ends.
                page++;
                loadData();
            }
        });

    }

    private void loadData() {
        Log.v("1111", "-------------->getData设备");
        if (!loading) {
            loading = true;
            final int requestedPage = page;
            // Snapshots of what this request asks for; the callbacks compare them with the current
            // fields to spot a newer request.
            final String requestedKeyword = keyword;
            OkHttpUtils.get().url(AppConfig.baseUrl + "devLinkApi/getRegisterDevs")
                    .addParams("userId", DianXiaoBaoApplication.getInstance().getPreferences().getString("userId", ""))
                    .addParams("devLocation", keyword)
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
                            // Every completion path sets this same fixed footer text, whether the
                            // load failed or succeeded.
                            swipeList.setLoadMoreText("---已加载全部！---");
                            Toast.makeText(activity, "服务异常,请稍后重试!", Toast.LENGTH_SHORT).show();
                            loading = false;
                            // A failed load-more is undone, so the next one asks for the same page
                            // again.
                            if (page != requestedPage || !keyword.equals(requestedKeyword)) {
                                // A page or keyword changed while this failed request ran is
                                // loaded now, instead of the page being stepped back.
                                loadData();
                            } else if (page > 1) {
                                page--;
                            }
                        }

                        public void handleResponse(JSONObject response, int id) {
                            try {
                                if (response.length() > 0) {
                                    if ("1".equals(response.getString("statusCode"))) {
                                        // Keyed on the page this response answers, so a page-1
                                        // answer for an old keyword still clears the list and adds
                                        // its rows. The follow-up load then replaces them again.
                                        if (requestedPage == 1){
                                            deviceItems.clear();
                                            deviceAdapter.notifyDataSetChanged();
                                        }
                                        JSONObject object = response.getJSONObject("resultData");
                                        JSONArray listArray = object.getJSONArray("rows");
                                        for (int i = 0; i < listArray.length(); i++) {
                                            JSONObject rowObject = listArray.getJSONObject(i);
                                            Item rowItem = new Item();
                                            // Only location and company are read from each row.
                                            rowItem.setName(StringUtils.normalize(rowObject.getString("devLocation")));
                                            rowItem.setCompany(StringUtils.normalize(rowObject.getString("comName")));
                                            deviceItems.add(rowItem);
                                        }
                                        deviceAdapter.notifyDataSetChanged();
                                        // The value is not stored. A missing or non-integer total
                                        // still throws JSONException and reaches the catch, after
                                        // this page's rows are already shown.
                                        object.getInt("total");
                                    } else {
                                        Toast.makeText(activity, response.getString("message"), Toast.LENGTH_SHORT).show();
                                    }

                                } else {
                                    Toast.makeText(activity, "未获取到数据！", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                swipeList.completeRefresh();
                                swipeList.completeLoadMore();
                                swipeList.setLoadMoreText("---已加载全部！---");
                                Toast.makeText(activity, "数据异常", Toast.LENGTH_SHORT).show();
                            }

                            // Common end for every outcome: stop the spinners, set the footer and
                            // refresh the adapter. No empty-state view is toggled here.
                            swipeList.completeRefresh();
                            swipeList.completeLoadMore();
                            swipeList.setLoadMoreText("---已加载全部！---");
                            deviceAdapter.notifyDataSetChanged();
                            // Cleared before the follow-up check, so the reload below gets past
                            // the loading guard.
                            loading = false;
                            if (page != requestedPage || !keyword.equals(requestedKeyword)) {
                                loadData();
                            }
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        if (v == captureIcon) {
            Intent intent = new Intent(getActivity(), CaptureActivity.class);
            startActivity(intent);
        } else {
            // Only an iconified view reacts: it is expanded, and its query is set to empty and
            // submitted.
            if (searchView.isIconified()) {
                searchView.setIconified(false);
                searchView.setQuery("", true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initViews. The receiver stays registered until the
        // fragment is destroyed.
        getActivity().unregisterReceiver(refreshReceiver);
    }
}
