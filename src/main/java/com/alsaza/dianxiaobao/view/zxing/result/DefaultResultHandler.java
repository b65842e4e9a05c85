/*
 * A concrete ResultHandler that adds nothing of its own; it passes the activity, the parsed result
 * and the raw result to the base class.
 */
package com.alsaza.dianxiaobao.view.zxing.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

public final class DefaultResultHandler extends ResultHandler {

    private static final int[] EMPTY_INTS = new int[0];

    public DefaultResultHandler(Activity activity, ParsedResult parsedResult, Result result) {
        super(activity, parsedResult, result);
    }
}
