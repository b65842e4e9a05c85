/*
 * Turns an OkHttpUtils response into a JSONArray, and subclasses supply the success and error
 * callbacks.
 */
package com.alsaza.dianxiaobao.http;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class JsonArrayCallback extends Callback {


    @Override
    public Object parseNetworkResponse(Response response, int id) throws IOException, JSONException {
        return parseJsonArray(response, id);
    }

    public JSONArray parseJsonArray(Response response, int id) throws IOException, JSONException {
        // The body is read once as a string, and a body that is not a JSON array throws
        // JSONException.
        return new JSONArray(response.body().string());
    }
}
