/*
 * Shows ItemDeviceData records as rows of item_tab2_list, each with a name, a company, a status
 * badge, two fixed name/value pairs and up to three optional groups of four pairs. bindItem picks
 * the badge from a status code, shows placeholder text in place of values for offline devices, and
 * shows or hides each group and its divider from the record's isDataTypeA/B/C flags. A row click
 * reads the bound record from the view's tag and starts ActivityTab2Detail with its id and name,
 * using the context passed to the constructor. The list is shared with the caller by reference and
 * read at each bind.
 */
package com.alsaza.dianxiaobao.menu;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsaza.dianxiaobao.R;
import com.alsaza.dianxiaobao.entity.ItemDeviceData;
import com.alsaza.dianxiaobao.tab2.ActivityTab2Detail;
import com.alsaza.dianxiaobao.view.swipeRecyclerView.OnItemClickListener;

import java.util.List;

public class DeviceAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Used in onClick both to build the detail Intent and to start it; TestActivity passes itself
     * here.
     */
    private Context context;
    /**
     * Held by reference, not copied; getItemCount and bindItem read it directly, so a null list
     * fails on the first layout pass.
     */
    public List<ItemDeviceData> items = null;
    private OnItemClickListener listener = null;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates DeviceViewHolder instances.
        bindItem((DeviceViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public DeviceAdapter(Context context, List<ItemDeviceData> items){
        this.context = context;
        this.items = items;
    }

    public DeviceViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_tab2_list, parent, false);
        DeviceViewHolder itemVHolder = new DeviceViewHolder(itemView);
        // Every row shares the adapter as its click listener; the clicked device is found through
        // the view tag set in bindItem.
        itemView.setOnClickListener(this);
        return itemVHolder;
    }

    public void bindItem(DeviceViewHolder holder, int position) {
        holder.nameView.setText(items.get(position).getName());
        holder.companyView.setText(items.get(position).getCompany());

        // Status "0" gives the offline badge ("离线", tab2_status_button3), "1" the normal badge
        // ("正常", button1) and "2" the alarm badge ("告警", button2). Any other code, null included,
        // leaves the badge text and background as they were from the layout or an earlier bind.
        if("0".equals(items.get(position).getStatus())){
            holder.statusView.setBackgroundResource(R.drawable.tab2_status_button3);
            holder.statusView.setText("离线");
        }else if("1".equals(items.get(position).getStatus())){
            holder.statusView.setBackgroundResource(R.drawable.tab2_status_button1);
            holder.statusView.setText("正常");
        }else if("2".equals(items.get(position).getStatus())){
            holder.statusView.setBackgroundResource(R.drawable.tab2_status_button2);
            holder.statusView.setText("告警");
        }


        // The first two names are filled whatever the data type flags say.
        holder.name1View.setText(items.get(position).getDataName1());
        holder.name2View.setText(items.get(position).getDataName2());

        // Group names are filled only when the group's flag is set; whether the group is shown at
        // all is decided further down, inside the status branches.
        if(items.get(position).isDataTypeA()){
            holder.name3View.setText(items.get(position).getDataNameA1());
            holder.name4View.setText(items.get(position).getDataNameA2());
            holder.name5View.setText(items.get(position).getDataNameA3());
            holder.name6View.setText(items.get(position).getDataNameA4());
        }

        if(items.get(position).isDataTypeB()){
            holder.name7View.setText(items.get(position).getDataNameB1());
            holder.name8View.setText(items.get(position).getDataNameB2());
            holder.name9View.setText(items.get(position).getDataNameB3());
            holder.name10View.setText(items.get(position).getDataNameB4());
        }

        if(items.get(position).isDataTypeC()){
            holder.name11View.setText(items.get(position).getDataNameC1());
            holder.name12View.setText(items.get(position).getDataNameC2());
            holder.name13View.setText(items.get(position).getDataNameC3());
            holder.name14View.setText(items.get(position).getDataNameC4());
        }

        // For an offline device the first value and every shown group value become the placeholder
        // "暂无数据", while value2 still shows the real getDataValue2. Both branches set the
        // visibility of every group and its divider, so a recycled row never keeps the layout of
        // its previous item. Example: status "0" with A set and B, C clear shows group A with four
        // placeholders, and hides groups B and C with their lines.
        if("0".equals(items.get(position).getStatus())){
            holder.value1View.setText("暂无数据");
            holder.value2View.setText(items.get(position).getDataValue2());

            if(items.get(position).isDataTypeA()){
                holder.value3View.setText("暂无数据");
                holder.value4View.setText("暂无数据");
                holder.value5View.setText("暂无数据");
                holder.value6View.setText("暂无数据");
                holder.typeLayout1.setVisibility(View.VISIBLE);
                holder.lineView1.setVisibility(View.VISIBLE);
            }else {
                holder.typeLayout1.setVisibility(View.GONE);
                holder.lineView1.setVisibility(View.GONE);
            }

            if(items.get(position).isDataTypeB()){
                holder.value7View.setText("暂无数据");
                holder.value8View.setText("暂无数据");
                holder.value9View.setText("暂无数据");
                holder.value10View.setText("暂无数据");
                holder.typeLayout2.setVisibility(View.VISIBLE);
                holder.lineView2.setVisibility(View.VISIBLE);
            }else {
                holder.typeLayout2.setVisibility(View.GONE);
                holder.lineView2.setVisibility(View.GONE);
            }

            if(items.get(position).isDataTypeC()){
                holder.value11View.setText("暂无数据");
                holder.value12View.setText("暂无数据");
                holder.value13View.setText("暂无数据");
                holder.value14View.setText("暂无数据");
                holder.typeLayout3.setVisibility(View.VISIBLE);
                holder.lineView3.setVisibility(View.VISIBLE);
            }else {
                holder.typeLayout3.setVisibility(View.GONE);
                holder.lineView3.setVisibility(View.GONE);
            }

        }else {
            // Any status other than "0", including unknown codes and null, shows the live values.
            holder.value1View.setText(items.get(position).getDataValue1());
            holder.value2View.setText(items.get(position).getDataValue2());

            if(items.get(position).isDataTypeA()){
                holder.value3View.setText(items.get(position).getDataValueA1());
                holder.value4View.setText(items.get(position).getDataValueA2());
                holder.value5View.setText(items.get(position).getDataValueA3());
                holder.value6View.setText(items.get(position).getDataValueA4());
                holder.typeLayout1.setVisibility(View.VISIBLE);
                holder.lineView1.setVisibility(View.VISIBLE);
            }else {
                holder.typeLayout1.setVisibility(View.GONE);
                holder.lineView1.setVisibility(View.GONE);
            }

            if(items.get(position).isDataTypeB()){
                holder.value7View.setText(items.get(position).getDataValueB1());
                holder.value8View.setText(items.get(position).getDataValueB2());
                holder.value9View.setText(items.get(position).getDataValueB3());
                holder.value10View.setText(items.get(position).getDataValueB4());
                holder.typeLayout2.setVisibility(View.VISIBLE);
                holder.lineView2.setVisibility(View.VISIBLE);
            }else {
                holder.typeLayout2.setVisibility(View.GONE);
                holder.lineView2.setVisibility(View.GONE);
            }

            if(items.get(position).isDataTypeC()){
                holder.value11View.setText(items.get(position).getDataValueC1());
                holder.value12View.setText(items.get(position).getDataValueC2());
                holder.value13View.setText(items.get(position).getDataValueC3());
                holder.value14View.setText(items.get(position).getDataValueC4());
                holder.typeLayout3.setVisibility(View.VISIBLE);
                holder.lineView3.setVisibility(View.VISIBLE);
            }else {
                holder.typeLayout3.setVisibility(View.GONE);
                holder.lineView3.setVisibility(View.GONE);
            }

        }

        // onClick casts this tag back to ItemDeviceData, so it must be set on every bind.
        holder.itemView.setTag(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View v) {
        // 打开设备详情
        ItemDeviceData device = (ItemDeviceData) v.getTag();
        // The device's id travels under the "serialNumber" key and its name under "devLocation".
        // No listener is consulted, so every row click opens the detail screen.
        Intent intent = new Intent(context, ActivityTab2Detail.class);
        intent.putExtra("serialNumber", device.getId());
        intent.putExtra("devLocation", device.getName());
        context.startActivity(intent);
    }

    /**
     * The fourteen name and value views follow bindItem's layout: 1 and 2 are always filled, 3 to
     * 6 belong to group A (typeLayout1, lineView1), 7 to 10 to group B and 11 to 14 to group C.
     */
    public static class DeviceViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView,companyView;
        private TextView statusView;

        private LinearLayout typeLayout1;
        private LinearLayout typeLayout2;
        private LinearLayout typeLayout3;
        private View lineView1;
        private View lineView2;
        private View lineView3;

        private TextView name1View,name2View,name3View,name4View,name5View,name6View,name7View,name8View,name9View,name10View;
        private TextView name11View,name12View,name13View,name14View;
        private TextView value1View,value2View,value3View,value4View,value5View,value6View,value7View,value8View,value9View,value10View;
        private TextView value11View,value12View,value13View,value14View;
        public DeviceViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView)itemView.findViewById(R.id.tv_name);
            statusView = (TextView)itemView.findViewById(R.id.tv_status);
            companyView = (TextView)itemView.findViewById(R.id.tv_company);

            typeLayout1 = (LinearLayout)itemView.findViewById(R.id.ll_type1);
            typeLayout2 = (LinearLayout)itemView.findViewById(R.id.ll_type2);
            typeLayout3 = (LinearLayout)itemView.findViewById(R.id.ll_type3);

            // The divider lines are kept as plain Views because only their visibility is ever
            // changed.
            lineView1 = itemView.findViewById(R.id.line_type1);
            lineView2 = itemView.findViewById(R.id.line_type2);
            lineView3 = itemView.findViewById(R.id.line_type3);

            name1View = (TextView)itemView.findViewById(R.id.tv_name1);
            name2View = (TextView)itemView.findViewById(R.id.tv_name2);
            name3View = (TextView)itemView.findViewById(R.id.tv_name3);
            name4View = (TextView)itemView.findViewById(R.id.tv_name4);
            name5View = (TextView)itemView.findViewById(R.id.tv_name5);
            name6View = (TextView)itemView.findViewById(R.id.tv_name6);
            name7View = (TextView)itemView.findViewById(R.id.tv_name7);
            name8View = (TextView)itemView.findViewById(R.id.tv_name8);
            name9View = (TextView)itemView.findViewById(R.id.tv_name9);
            name10View = (TextView)itemView.findViewById(R.id.tv_name10);
            name11View = (TextView)itemView.findViewById(R.id.tv_name11);
            name12View = (TextView)itemView.findViewById(R.id.tv_name12);
            name13View = (TextView)itemView.findViewById(R.id.tv_name13);
            name14View = (TextView)itemView.findViewById(R.id.tv_name14);

            value1View = (TextView)itemView.findViewById(R.id.tv_value1);
            value2View = (TextView)itemView.findViewById(R.id.tv_value2);
            value3View = (TextView)itemView.findViewById(R.id.tv_value3);
            value4View = (TextView)itemView.findViewById(R.id.tv_value4);
            value5View = (TextView)itemView.findViewById(R.id.tv_value5);
            value6View = (TextView)itemView.findViewById(R.id.tv_value6);
            value7View = (TextView)itemView.findViewById(R.id.tv_value7);
            value8View = (TextView)itemView.findViewById(R.id.tv_value8);
            value9View = (TextView)itemView.findViewById(R.id.tv_value9);
            value10View = (TextView)itemView.findViewById(R.id.tv_value10);
            value11View = (TextView)itemView.findViewById(R.id.tv_value11);
            value12View = (TextView)itemView.findViewById(R.id.tv_value12);
            value13View = (TextView)itemView.findViewById(R.id.tv_value13);
            value14View = (TextView)itemView.findViewById(R.id.tv_value14);
        }
    }
}
