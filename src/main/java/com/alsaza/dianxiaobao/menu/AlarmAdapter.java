/*
 * Binds a list of Item records to rows of the item_tab3_list layout in a RecyclerView.
 * onCreateViewHolder hands off to inflateViewHolder, which inflates a row, caches its child views
 * in an AlarmViewHolder and registers the adapter itself as the row's click listener.
 * onBindViewHolder hands off to bindItem, which fills those views, picks status and type drawables
 * from two code fields, and stores the Item as the row's tag. onClick reads that tag back and
 * passes it to the listener given to setOnItemClickListener, so a click reaches callers only after
 * the row was bound and a listener was set.
 */
package com.alsaza.dianxiaobao.menu;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsaza.dianxiaobao.R;
import com.alsaza.dianxiaobao.entity.Item;
import com.alsaza.dianxiaobao.view.swipeRecyclerView.OnItemClickListener;

import java.util.List;

public class AlarmAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context;
    /**
     * Held by reference from the constructor, not copied, so the caller's later changes show up
     * only after the adapter is notified; a null list makes getItemCount throw.
     */
    public List<Item> items = null;
    /**
     * Stays null until setOnItemClickListener is called; until then onClick drops every click.
     */
    private OnItemClickListener listener = null;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates AlarmViewHolder instances.
        bindItem((AlarmViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public AlarmAdapter(Context context, List<Item> items){
        this.context = context;
        this.items = items;
    }

    public AlarmViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_tab3_list, parent, false);
        AlarmViewHolder itemVHolder = new AlarmViewHolder(itemView);
        // One listener, the adapter, serves every row; which item was clicked is recovered from
        // the view's tag rather than from a position.
        itemView.setOnClickListener(this);
        return itemVHolder;
    }

    public void bindItem(AlarmViewHolder holder, int position) {
        holder.statusView.setText(items.get(position).getStatus());

        // Value1 selects a matching badge and stripe pair, e.g. ALARMSTATUS0 gives tab3_button2
        // with tab3_line2. Any other value sets neither background here, so the row keeps whatever
        // it had from the layout or an earlier bind.
        if("ALARMSTATUS1".equals(items.get(position).getValue1())){
            holder.statusView.setBackgroundResource(R.drawable.tab3_button1);
            holder.statusLayout.setBackgroundResource(R.drawable.tab3_line1);
        }else if("ALARMSTATUS0".equals(items.get(position).getValue1())){
            holder.statusView.setBackgroundResource(R.drawable.tab3_button2);
            holder.statusLayout.setBackgroundResource(R.drawable.tab3_line2);
        }else if("ALARMSTATUS2".equals(items.get(position).getValue1())){
            holder.statusView.setBackgroundResource(R.drawable.tab3_button3);
            holder.statusLayout.setBackgroundResource(R.drawable.tab3_line3);
        }else if("ALARMSTATUS4".equals(items.get(position).getValue1())){
            holder.statusView.setBackgroundResource(R.drawable.tab3_button4);
            holder.statusLayout.setBackgroundResource(R.drawable.tab3_line4);
        }

        // The numbering is crossed as written: ALARM_TYPE1 shows tab3_list_type2 and ALARM_TYPE2
        // shows tab3_list_type1. Other values leave the icon as it was.
        if("ALARM_TYPE1".equals(items.get(position).getValue10())){
            holder.typeIcon.setImageResource(R.drawable.tab3_list_type2);
        }else if("ALARM_TYPE2".equals(items.get(position).getValue10())){
            holder.typeIcon.setImageResource(R.drawable.tab3_list_type1);
        }

        holder.typeView.setText(items.get(position).getType());
        holder.nameView.setText(items.get(position).getName());
        holder.timeView.setText(items.get(position).getDate());
        holder.companyView.setText(items.get(position).getCompany());
        holder.contentView.setText(items.get(position).getContent());
        holder.alarmValueView.setText(items.get(position).getValue8());
        holder.alarmUnitView.setText(items.get(position).getValue9());

        // onClick casts this tag back to Item, so the tag must be set on every bind.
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

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up each child view once when the row is created, so bindItem only sets values and
     * never searches the view tree.
     */
    public static class AlarmViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout statusLayout;
        private ImageView typeIcon;
        private TextView typeView;
        private TextView nameView;
        private TextView timeView;
        private TextView companyView;
        private TextView statusView;
        private TextView contentView;
        private TextView alarmValueView;
        private TextView alarmUnitView;

        public AlarmViewHolder(View itemView) {
            super(itemView);
            statusLayout = (LinearLayout)itemView.findViewById(R.id.ll_value);
            typeIcon = (ImageView)itemView.findViewById(R.id.iv_type);
            typeView = (TextView)itemView.findViewById(R.id.tv_type);
            nameView = (TextView)itemView.findViewById(R.id.tv_name);
            timeView = (TextView)itemView.findViewById(R.id.tv_time);
            companyView = (TextView)itemView.findViewById(R.id.tv_company);
            statusView = (TextView)itemView.findViewById(R.id.tv_status);
            contentView = (TextView)itemView.findViewById(R.id.tv_content);
            alarmValueView = (TextView)itemView.findViewById(R.id.tv_alarmvalue);
            alarmUnitView = (TextView)itemView.findViewById(R.id.tv_alarmunit);
        }
    }
}
