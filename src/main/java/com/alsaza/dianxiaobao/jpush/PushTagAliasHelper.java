/*
 * Sends one alias or tag request to JPush. The lazily created singleton's send calls setTags or
 * setAlias depending on isTag, passing the caller's sequence so that JPush's reply can be matched
 * to the request.
 */
package com.alsaza.dianxiaobao.jpush;

import android.content.Context;

import java.util.Collections;
import java.util.Set;

import cn.jpush.android.api.JPushInterface;

/**
 * 设置JPush别名与标签
 */
public class PushTagAliasHelper {

	/**
	 * Not read by send, which uses its parameter of the same name instead.
	 */
	public static int sequence = 1;

	private static PushTagAliasHelper instance;

	public static synchronized PushTagAliasHelper getInstance() {
		if (instance == null) {
			instance = new PushTagAliasHelper();
		}
		return instance;
	}

	public void send(Context context, int sequence, PushRequest request) {
		JPushLogger.debug("PushTagAliasHelper", "sequence:" + sequence + ", isTag:" + request.isTag);
		if (request.isTag) {
			JPushInterface.setTags(context, sequence, Collections.singleton(request.tag));
		} else {
			// Only the first alias in the set's iteration order is sent. The set must be
			// non-empty, or next() throws NoSuchElementException.
			JPushInterface.setAlias(context, sequence, request.aliases.iterator().next());
		}
	}

	public static class PushRequest {
		public int type;
		public Set<String> aliases;
		public String tag;
		public boolean isTag;
	}
}
