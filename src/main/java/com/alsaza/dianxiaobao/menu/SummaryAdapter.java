/*
 * Binds a list of Item records to rows of item_tab4_list, showing only each item's name and
 * company. inflateViewHolder inflates a row, caches its two text views and makes the adapter the
 * row's click listener. bindItem fills the views and tags the row with its Item, which onClick
 * later passes to the listener set through setOnItemClickListener.
 */
package com.alsaza.dianxiaobao.menu;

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

public class SummaryAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context;
    /**
     * Held by reference, not copied; getItemCount reads its size directly.
     */
    public List<Item> items = null;
    private OnItemClickListener listener = null;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((SummaryViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public SummaryAdapter(Context context, List<Item> items){
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public SummaryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_tab4_list, parent, false);
        SummaryViewHolder itemVHolder = new SummaryViewHolder(itemView);
        // The adapter is the one click listener for every row; the item comes from the view tag
        // rather than a position.
        itemView.setOnClickListener(this);
        return itemVHolder;
    }

    public void bindItem(SummaryViewHolder holder, int position) {
        holder.nameView.setText(items.get(position).getName());
        holder.companyView.setText(items.get(position).getCompany());
        // The tag is what onClick hands to the listener, so it has to be set on each bind.
        holder.itemView.setTag(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View v) {
        // With no listener set, the click is ignored.
        if (listener != null) {
            listener.onItemClick(v, (Item) v.getTag());
        }
    }

    public static class SummaryViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView,companyView;
        public SummaryViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView)itemView.findViewById(R.id.tv_name);
            companyView = (TextView)itemView.findViewById(R.id.tv_company);
        }
    }
}
