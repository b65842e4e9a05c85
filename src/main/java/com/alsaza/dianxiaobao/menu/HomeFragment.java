/*
 * Lets the home screen ask any fragment that implements it to reload through refresh().
 */
package com.alsaza.dianxiaobao.menu;

/**
 * 首页可刷新的Fragment
 */
public interface HomeFragment {
	void refresh();
}
