/*
 * Supplies address levels to AddressSelectorDialog. Each load receives the id of the item chosen
 * one level up and delivers that item's children through ResultCallback, which may be called
 * later.
 */
package com.alsaza.dianxiaobao.view.addressSelector;

import com.alsaza.dianxiaobao.view.addressSelector.model.City;
import com.alsaza.dianxiaobao.view.addressSelector.model.District;
import com.alsaza.dianxiaobao.view.addressSelector.model.Province;
import com.alsaza.dianxiaobao.view.addressSelector.model.Town;

import java.util.List;

/**
 * 逐级加载省、市、区、街道
 */
public interface AreaSelectorCallback {

	/**
	 * An empty list tells the dialog that the level has no entries, which ends the selection
	 * there.
	 */
	interface ResultCallback<T> {
		void onResult(List<T> result);
	}

	void loadProvinces(ResultCallback<Province> callback);

	void loadCities(int province, ResultCallback<City> callback);

	void loadDistricts(int city, ResultCallback<District> callback);

	void loadTowns(int district, ResultCallback<Town> callback);
}
