/* Stand-in for OkGo 3's POST request: a form of the params, or the JSON given to upJson. */
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import org.json.JSONObject;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

public class PostRequest<T> extends Request<T, PostRequest<T>> {
    private String json;

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest<T> upJson(JSONObject jsonObject) {
        json = jsonObject.toString();
        return this;
    }

    @Override
    protected okhttp3.Request.Builder builder() {
        RequestBody body;
        if (json != null) {
            body = RequestBody.create(MediaType.get("application/json;charset=utf-8"), json);
        } else {
            // Only plain string fields go into the form; OkGo sends files as a multipart body
            // instead.
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
            body = form.build();
        }
        return new okhttp3.Request.Builder().url(url).post(body);
    }
}
