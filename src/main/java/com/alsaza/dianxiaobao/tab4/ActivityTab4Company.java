/*
 * Lets the user pick a company from a server-side list that is filtered as they type, and hands
 * the choice back to the screen that opened this one. initViews wires up the back control, the
 * search box and the list, and onCreate then runs one unfiltered load. Each change to the search
 * text is stored in searchText and starts a new request. The reply replaces the contents of
 * companyItems, which the adapter displays. Tapping a row ends the activity with result code 2 and
 * that row's id and name as extras.
 */
package com.alsaza.dianxiaobao.tab4;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Toast;

import com.alsaza.dianxiaobao.R;
import com.alsaza.dianxiaobao.application.DianXiaoBaoApplication;
import com.alsaza.dianxiaobao.config.AppConfig;
import com.alsaza.dianxiaobao.entity.Item;
import com.alsaza.dianxiaobao.http.JsonArrayCallback;
import com.alsaza.dianxiaobao.view.swipeRecyclerView.OnItemClickListener;
import com.alsaza.dianxiaobao.view.swipeRecyclerView.SwipeRecyclerView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc: 选择所属企业
 */

public class ActivityTab4Company extends AppCompatActivity implements View.OnClickListener {

	private LinearLayout menuLayout;
	private SearchView searchView;
	private SwipeRecyclerView recyclerView;
	/**
	 * Passed to the adapter when it is built; handleResponse changes its contents in place and
	 * then notifies the adapter, and the field is not reassigned after initViews.
	 */
	private List<Item> companyItems;
	private CompanyAdapter adapter;

	/**
	 * Current filter text, sent with every request; it starts empty, so the first load from
	 * onCreate asks for all companies.
	 */
	private String searchText = "";// 搜索内容


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab4_company);

		initViews();
		loadCompanies();
	}

	private void initViews() {
		menuLayout = (LinearLayout)findViewById(R.id.ll_menu);
		menuLayout.setOnClickListener(this);
		searchView = (SearchView)findViewById(R.id.searchView1);
		searchView.setOnClickListener(this);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String s) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String s) {
				// Every keystroke starts its own request, so several may be in flight at once; the
				// check in handleResponse decides which reply is shown.
				searchText = s;
				loadCompanies();
				return false;
			}
		});
		// 加载企业列表
		companyItems = new ArrayList<>();
		adapter = new CompanyAdapter(this, companyItems);
		adapter.setItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View view, Item item) {
				// 将数据传出
				Intent intent = new Intent();
				intent.putExtra("id", item.getId());
				intent.putExtra("title", item.getName());
				// The caller receives result code 2 with the company id under "id" and its name
				// under "title".
				setResult(2, intent);
				finish();
			}
		});
		recyclerView = (SwipeRecyclerView)findViewById(R.id.swipeRecyclerView);
		recyclerView.getSwipeRefreshLayout().setColorSchemeColors(getResources().getColor(R.color.colorAccent));
		// 滑动布局
		recyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setLoadMoreEnable(false);
		recyclerView.setRefreshEnable(false);
		recyclerView.getRecyclerView().addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
		recyclerView.setAdapter(adapter);
		// Refresh and load-more are both turned off above, but either gesture would only repeat
		// the current search.
		recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
			@Override
			public void onRefresh() {
				loadCompanies();
			}

			@Override
			public void onLoadMore() {
				loadCompanies();
			}
		});
	}

	/**
	 * 加载企业列表
	 */
	private void loadCompanies() {
		// Captures the text this request was made for so the reply can be compared with searchText
		// when it arrives: if the user types "a" and then "ab", the reply for "a" finds searchText
		// equal to "ab" and is ignored.
		final String requestedText = searchText;
		OkHttpUtils.get()
			.url(AppConfig.baseUrl + "companyInfoList")
			.addParams("userId", DianXiaoBaoApplication.getInstance().getPreferences().getString("userId", ""))
			.addParams("searchTextApi", searchText)
			.build()
			.execute(new JsonArrayCallback() {
				@Override
				public void onResponse(Object response, int id) {
					handleResponse((JSONArray)response, id);
				}

				@Override
				public void onError(Call call, Exception e, int id) {
					e.printStackTrace();
					Toast.makeText(ActivityTab4Company.this, "服务异常,请稍后重试!", Toast.LENGTH_SHORT).show();
				}

				public void handleResponse(JSONArray jsonArray, int id) {
					// A reply for text that has changed since is dropped; the newer request answers.
					if (!requestedText.equals(searchText)) {
						return;
					}
					try {
						// 每次查询结果替换旧列表
						companyItems.clear();
						if (jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject object = jsonArray.getJSONObject(i);
								Item item = new Item();
								item.setId(object.getString("comId"));
								item.setName(object.getString("comName"));
								companyItems.add(item);
							}
						} else {
							Toast.makeText(ActivityTab4Company.this, "未有查询到所属企业！", Toast.LENGTH_SHORT).show();
						}
						adapter.notifyDataSetChanged();
						recyclerView.completeRefresh();
						recyclerView.completeLoadMore();
						recyclerView.setLoadMoreText("---已加载全部！---"); // 显示额外的信息
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						Toast.makeText(ActivityTab4Company.this, "数据异常", Toast.LENGTH_SHORT).show();
						adapter.notifyDataSetChanged();
						recyclerView.completeRefresh();
						recyclerView.completeLoadMore();
						recyclerView.setLoadMoreText("---已加载全部！---"); // 显示额外的信息
						adapter.notifyDataSetChanged();
					}
				}
			});
	}

	@Override
	public void onClick(View view) {
		if (view == menuLayout) { // 返回
			finish();
		} else { // 搜索
			// Only a collapsed search box is expanded and its query reset to empty; taps on a box
			// that is already expanded do nothing here.
			if (searchView.isIconified()) {
				searchView.setIconified(false);
				searchView.setQuery("", true);
			}
		}
	}
}
