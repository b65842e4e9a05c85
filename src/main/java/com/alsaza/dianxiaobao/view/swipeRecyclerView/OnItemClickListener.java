/*
 * Callback that receives the tapped row's view together with its Item.
 */
package com.alsaza.dianxiaobao.view.swipeRecyclerView;

import android.view.View;

import com.alsaza.dianxiaobao.entity.Item;

public interface OnItemClickListener {
	void onItemClick(View view, Item item);
}
