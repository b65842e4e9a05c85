/*
 * Plain top-level address record holding an id and a display name.
 */
package com.alsaza.dianxiaobao.view.addressSelector.model;

public class Province {
	public int id;
	public String name;
}
