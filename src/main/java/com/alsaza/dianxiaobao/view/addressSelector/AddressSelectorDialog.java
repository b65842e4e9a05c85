/*
 * Picks an address level by level in one reused list. show resets the choices and loads provinces.
 * Each tap stores the chosen item, advances level and asks the AreaSelectorCallback for the next
 * level, and a tap at the town level reports the full choice. The callback and the listener must
 * both be set before show and before any tap, because both are called directly.
 */
package com.alsaza.dianxiaobao.view.addressSelector;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alsaza.dianxiaobao.R;
import com.alsaza.dianxiaobao.view.addressSelector.model.City;
import com.alsaza.dianxiaobao.view.addressSelector.model.District;
import com.alsaza.dianxiaobao.view.addressSelector.model.Province;
import com.alsaza.dianxiaobao.view.addressSelector.model.Town;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址选择：每级一个列表，选中后加载下一级；某一级为空时返回已选的级别
 */
public class AddressSelectorDialog extends Dialog implements AdapterView.OnItemClickListener {

	private TextView selectedText;
	private ArrayAdapter<String> adapter;

	private AreaSelectorCallback areaSelectorCallback;
	private OnAddressSelectedListener listener;

	/**
	 * Current items of each level, replaced by each load result. A tapped position indexes the
	 * list for the current level, which matches the adapter's order.
	 */
	private List<Province> provinces = new ArrayList<>();
	private List<City> cities = new ArrayList<>();
	private List<District> districts = new ArrayList<>();
	private List<Town> towns = new ArrayList<>();

	private Province province;
	private City city;
	private District district;
	private int level = 0; // 0省 1市 2区 3街道

	public AddressSelectorDialog(Context context) {
		super(context);
		setContentView(R.layout.dialog_address_selector);
		selectedText = (TextView) findViewById(R.id.tv_selected);
		adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
		ListView listView = (ListView) findViewById(R.id.lv_area);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
		this.listener = listener;
	}

	public void setAreaSelectorCallback(AreaSelectorCallback callback) {
		this.areaSelectorCallback = callback;
	}

	@Override
	public void show() {
		super.show();
		// Resets the level and the choices on every show, so reopening starts again at provinces.
		level = 0;
		province = null;
		city = null;
		district = null;
		areaSelectorCallback.loadProvinces(new AreaSelectorCallback.ResultCallback<Province>() {
			@Override
			public void onResult(List<Province> result) {
				provinces = result;
				List<String> names = new ArrayList<>();
				for (Province item : result) {
					names.add(item.name);
				}
				showLevel(names);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (level == 0) {
			province = provinces.get(position);
			// level changes before the load, so showLevel sees the level of the list it is about
			// to display.
			level = 1;
			areaSelectorCallback.loadCities(province.id, new AreaSelectorCallback.ResultCallback<City>() {
				@Override
				public void onResult(List<City> result) {
					cities = result;
					List<String> names = new ArrayList<>();
					for (City item : result) {
						names.add(item.name);
					}
					showLevel(names);
				}
			});
		} else if (level == 1) {
			city = cities.get(position);
			level = 2;
			areaSelectorCallback.loadDistricts(city.id, new AreaSelectorCallback.ResultCallback<District>() {
				@Override
				public void onResult(List<District> result) {
					districts = result;
					List<String> names = new ArrayList<>();
					for (District item : result) {
						names.add(item.name);
					}
					showLevel(names);
				}
			});
		} else if (level == 2) {
			district = districts.get(position);
			level = 3;
			areaSelectorCallback.loadTowns(district.id, new AreaSelectorCallback.ResultCallback<Town>() {
				@Override
				public void onResult(List<Town> result) {
					towns = result;
					List<String> names = new ArrayList<>();
					for (Town item : result) {
						names.add(item.name);
					}
					showLevel(names);
				}
			});
		} else {
			// At level 3 the tap completes the address with the chosen town.
			listener.onAddressSelected(province, city, district, towns.get(position));
		}
	}

	/**
	 * 显示当前级别；为空时返回已选的级别
	 */
	private void showLevel(List<String> names) {
		// An empty result past the first level ends the selection with what has been chosen so
		// far. For example, a city with no districts reports province and city, with district and
		// town null. An empty province list at level 0 just shows an empty list.
		if (names.isEmpty() && level > 0) {
			listener.onAddressSelected(province, city, district, null);
			return;
		}
		// The header joins the chosen names with spaces: province "A" and city "B" give "A B".
		// Before a province is chosen it shows the prompt.
		selectedText.setText((province == null ? "请选择" : province.name)
				+ (city == null ? "" : " " + city.name)
				+ (district == null ? "" : " " + district.name));
		adapter.clear();
		adapter.addAll(names);
		adapter.notifyDataSetChanged();
	}
}
