/*
 * Plain town record; districtId links it to its parent District's id.
 */
package com.alsaza.dianxiaobao.view.addressSelector.model;

public class Town {
	public int id;
	public String name;
	public int districtId;
}
