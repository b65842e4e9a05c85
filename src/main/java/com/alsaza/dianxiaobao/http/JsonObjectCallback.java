/*
 * Turns an OkHttpUtils response into a JSONObject, and subclasses supply the success and error
 * callbacks.
 */
package com.alsaza.dianxiaobao.http;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonObjectCallback extends Callback {

    @Override
    public Object parseNetworkResponse(Response response, int id) throws IOException, JSONException {
        return parseJsonObject(response,id);
    }

    public JSONObject parseJsonObject(Response response, int id) throws IOException, JSONException {
        // The body is read once as a string, and a body that is not a JSON object throws
        // JSONException.
        return new JSONObject(response.body().string());
    }
}
