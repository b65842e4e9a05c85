/*
 * Turns a raw ZXing scan Result into a handler. ZXing's ResultParser classifies it into a
 * ParsedResult, and every kind is wrapped the same way, in a DefaultResultHandler that also keeps
 * the raw result.
 */
package com.alsaza.dianxiaobao.view.zxing.result;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.alsaza.dianxiaobao.view.zxing.CaptureActivity;

public final class ResultHandlerFactory { 

    public static ResultHandler createResultHandler(CaptureActivity activity, Result rawResult) {
        ParsedResult result = parseResult(rawResult);
        return new DefaultResultHandler(activity, result, rawResult);
    }

    private static ParsedResult parseResult(Result rawResult) {
        return ResultParser.parseResult(rawResult);
    }

}
