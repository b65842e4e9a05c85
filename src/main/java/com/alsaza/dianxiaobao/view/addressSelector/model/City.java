/*
 * Plain city record; provinceId links it to its parent Province's id.
 */
package com.alsaza.dianxiaobao.view.addressSelector.model;

public class City {
	public int id;
	public String name;
	public int provinceId;
}
