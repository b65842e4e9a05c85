/*
 * Binds a list of Item records to rows of item_tab1_list, showing a name, a company and nine value
 * fields. onCreateViewHolder hands off to inflateViewHolder, which inflates the row, caches its
 * eleven text views and makes the adapter the row's click listener. onBindViewHolder hands off to
 * bindItem, which copies the item's strings into those views and tags the row with the Item.
 * onClick passes that tagged Item to the listener set through setOnItemClickListener, and does
 * nothing while none is set.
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

public class Tab1Adapter extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context;
    /**
     * Held by reference, not copied; the caller must notify the adapter after changing it, and a
     * null list makes getItemCount throw.
     */
    public List<Item> items = null;
    private OnItemClickListener listener = null;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateViewHolder only ever creates Tab1ViewHolder instances.
        bindItem((Tab1ViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public Tab1Adapter(Context context,List<Item> items){
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public Tab1ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_tab1_list, parent, false);
        Tab1ViewHolder itemVHolder = new Tab1ViewHolder(itemView);
        // One listener, the adapter, serves every row; the clicked item is identified by the row's
        // tag.
        itemView.setOnClickListener(this);
        return itemVHolder;
    }

    public void bindItem(Tab1ViewHolder holder, int position) {
        holder.nameView.setText(items.get(position).getName());
        holder.companyView.setText(items.get(position).getCompany());
        // getValue1 to getValue9 fill tv_value1 to tv_value9 in order, as raw strings with no
        // formatting or unit added here.
        holder.value1View.setText(items.get(position).getValue1());
        holder.value2View.setText(items.get(position).getValue2());
        holder.value3View.setText(items.get(position).getValue3());
        holder.value4View.setText(items.get(position).getValue4());
        holder.value5View.setText(items.get(position).getValue5());
        holder.value6View.setText(items.get(position).getValue6());
        holder.value7View.setText(items.get(position).getValue7());
        holder.value8View.setText(items.get(position).getValue8());
        holder.value9View.setText(items.get(position).getValue9());
        // onClick casts this tag back to Item, so it must be refreshed on each bind for recycled
        // rows.
        holder.itemView.setTag(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onItemClick(v, (Item) v.getTag());
        }
    }

    /**
     * Finds each child view once when the row is created, so binding only sets text.
     */
    public static class Tab1ViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView,companyView;
        private TextView value1View,value2View,value3View,value4View,value5View,value6View,value7View,value8View,value9View;
        public Tab1ViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView)itemView.findViewById(R.id.tv_name);
            companyView = (TextView)itemView.findViewById(R.id.tv_company);
            value1View = (TextView)itemView.findViewById(R.id.tv_value1);
            value2View = (TextView)itemView.findViewById(R.id.tv_value2);
            value3View = (TextView)itemView.findViewById(R.id.tv_value3);
            value4View = (TextView)itemView.findViewById(R.id.tv_value4);
            value5View = (TextView)itemView.findViewById(R.id.tv_value5);
            value6View = (TextView)itemView.findViewById(R.id.tv_value6);
            value7View = (TextView)itemView.findViewById(R.id.tv_value7);
            value8View = (TextView)itemView.findViewById(R.id.tv_value8);
            value9View = (TextView)itemView.findViewById(R.id.tv_value9);
        }
    }
}
