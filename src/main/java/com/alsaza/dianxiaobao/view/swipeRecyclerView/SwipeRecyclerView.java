/*
 * Builds its child views in code: a vertical layout whose weighted SwipeRefreshLayout holds a
 * RecyclerView, with a footer TextView below it. Pulling down calls the listener's onRefresh.
 * Scrolling down to the bottom calls onLoadMore once, and no further load starts until the caller
 * reports completeLoadMore. The caller ends a refresh with completeRefresh and sets the footer
 * text itself.
 */
package com.alsaza.dianxiaobao.view.swipeRecyclerView;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的列表：SwipeRefreshLayout包裹RecyclerView，列表下方显示加载提示
 */
public class SwipeRecyclerView extends LinearLayout {

	private SwipeRefreshLayout swipeRefreshLayout;
	private RecyclerView recyclerView;
	private TextView footerText;

	private OnLoadListener listener;
	private boolean loadMoreEnable = true;
	/**
	 * Guards against repeated onLoadMore calls: loadMore sets it, and only completeLoadMore clears
	 * it.
	 */
	private boolean loadingMore = false;

	public interface OnLoadListener {
		void onRefresh();

		void onLoadMore();
	}

	public SwipeRecyclerView(Context context) {
		this(context, null);
	}

	public SwipeRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		swipeRefreshLayout = new SwipeRefreshLayout(context);
		recyclerView = new RecyclerView(context);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		swipeRefreshLayout.addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// A height of 0 with weight 1 lets the refresh area take all the space the footer leaves.
		addView(swipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		footerText = new TextView(context);
		footerText.setGravity(Gravity.CENTER);
		// Stays hidden until setLoadMoreText gives it non-empty text.
		footerText.setVisibility(GONE);
		addView(footerText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (listener != null) {
					listener.onRefresh();
				}
			}
		});
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView view, int dx, int dy) {
				// A positive dy means the list moved toward its end, and canScrollVertically(1)
				// being false means the bottom is reached, so scrolling upward never loads.
				if (dy > 0 && !view.canScrollVertically(1)) {
					loadMore();
				}
			}
		});
	}

	private void loadMore() {
		// Nothing happens while loading is disabled, already running, during a pull refresh, or
		// with no listener; for example, reaching the bottom during a refresh does nothing.
		if (loadMoreEnable && !loadingMore && !swipeRefreshLayout.isRefreshing() && listener != null) {
			loadingMore = true;
			setLoadMoreText("加载中...");
			listener.onLoadMore();
		}
	}

	public SwipeRefreshLayout getSwipeRefreshLayout() {
		return swipeRefreshLayout;
	}

	public RecyclerView getRecyclerView() {
		return recyclerView;
	}

	/**
	 * Replaces the vertical LinearLayoutManager set in the constructor; the scroll listener still
	 * tests vertical scrolling.
	 */
	public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
		recyclerView.setLayoutManager(layoutManager);
	}

	public void setAdapter(RecyclerView.Adapter adapter) {
		recyclerView.setAdapter(adapter);
	}

	public void setOnLoadListener(OnLoadListener listener) {
		this.listener = listener;
	}

	public void setRefreshEnable(boolean enable) {
		swipeRefreshLayout.setEnabled(enable);
	}

	public void setLoadMoreEnable(boolean enable) {
		loadMoreEnable = enable;
	}

	public void completeRefresh() {
		swipeRefreshLayout.setRefreshing(false);
	}

	public void completeLoadMore() {
		// Only clears the flag; the footer keeps its text until setLoadMoreText changes it.
		loadingMore = false;
	}

	public void setLoadMoreText(String text) {
		footerText.setText(text);
		// Null or empty text hides the footer, and any other text shows it.
		footerText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}
}
