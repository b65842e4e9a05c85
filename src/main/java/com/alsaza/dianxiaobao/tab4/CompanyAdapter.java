/*
 * Shows a list of Item entries in a RecyclerView, one row per item showing its name, and reports
 * the Item of a tapped row to the listener given through setItemClickListener. Each row is tagged
 * with its Item during binding. The single click handler, which is the adapter itself, then gets
 * the item from the clicked view without tracking positions.
 */
package com.alsaza.dianxiaobao.tab4;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsaza.dianxiaobao.R;
import com.alsaza.dianxiaobao.entity.Item;
import com.alsaza.dianxiaobao.view.swipeRecyclerView.OnItemClickListener;

import java.util.List;

public class CompanyAdapter extends RecyclerView.Adapter implements View.OnClickListener {

	/**
	 * Held as given; binding and getItemCount read it directly.
	 */
	public List<Item> items = null;
	private Context context;

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because onCreateViewHolder only creates ItemViewHolder.
		bindItemViewHolder((ItemViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemViewHolder(parent, viewType);
	}

	public CompanyAdapter(Context context, List<Item> items) {
		this.context = context;
		this.items = items;
	}

	public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tab4_company, parent, false);
		ItemViewHolder itemViewHolder = new ItemViewHolder(itemView);
		itemView.setOnClickListener(this);
		return itemViewHolder;
	}

	public void bindItemViewHolder(ItemViewHolder itemViewHolder, int position) {
		itemViewHolder.nameText.setText(items.get(position).getName());
		// The tag is reset on each bind, so a recycled row reports the item it now shows.
		itemViewHolder.itemView.setTag(items.get(position));
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onClick(View v) {
		// Taps made before a listener is set are ignored.
		if (itemClickListener != null) {
			itemClickListener.onItemClick(v, (Item) v.getTag());
		}
	}

	private OnItemClickListener itemClickListener = null;
	public void setItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public static class ItemViewHolder extends RecyclerView.ViewHolder {

		private TextView nameText;

		public ItemViewHolder(View itemView) {
			super(itemView);
			nameText = (TextView) itemView.findViewById(R.id.tv_name);
		}
	}

}
