/*
 * Base for scan result handlers; it keeps the parsed ZXing result and gives out its display text.
 */
package com.alsaza.dianxiaobao.view.zxing.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

/**
 * 扫码结果处理基类
 */
public abstract class ResultHandler {

    private final ParsedResult result;

    ResultHandler(Activity activity, ParsedResult result, Result rawResult) {
        this.result = result;
    }

    /**
     * 显示用的扫码内容
     */
    public CharSequence getDisplayContents() {
        // Removing \r turns CRLF line ends into plain \n ones.
        return result.getDisplayResult().replace("\r", "");
    }
}
