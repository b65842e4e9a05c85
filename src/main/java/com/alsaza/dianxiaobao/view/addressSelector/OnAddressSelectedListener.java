/*
 * Callback that hands a finished address pick to its caller as four levels, from the widest,
 * province, down to the narrowest, town.
 */
package com.alsaza.dianxiaobao.view.addressSelector;

import com.alsaza.dianxiaobao.view.addressSelector.model.City;
import com.alsaza.dianxiaobao.view.addressSelector.model.District;
import com.alsaza.dianxiaobao.view.addressSelector.model.Province;
import com.alsaza.dianxiaobao.view.addressSelector.model.Town;

/**
 * 地址选择完成，未选到的级别为null
 */
public interface OnAddressSelectedListener {
	void onAddressSelected(Province province, City city, District district, Town town);
}
