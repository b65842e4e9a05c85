/*
 * Plain district record; cityId links it to its parent City's id.
 */
package com.alsaza.dianxiaobao.view.addressSelector.model;

public class District {
	public int id;
	public String name;
	public int cityId;
}
