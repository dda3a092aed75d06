/*
 * Stand-in for OkGo 3's request base. execute(Callback) calls onStart on the main thread before the
 * call is built, sends it with OkHttp, and delivers onSuccess (or onError for HTTP 404, 5xx or a
 * transport error) and then onFinish on the main thread.
 */
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;

public abstract class Request<T, R extends Request> {
    protected final String url;
    protected final LinkedHashMap<String, String> params = new LinkedHashMap<>();
    private final LinkedHashMap<String, String> headers = new LinkedHashMap<>();
    private Object tag;

    protected Request(String url) {
        this.url = url;
    }

    protected abstract okhttp3.Request.Builder builder();

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public String getUrl() {
        return url;
    }

    public Object getTag() {
        return tag;
    }

    @SuppressWarnings("unchecked")
    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R headers(HttpHeaders httpHeaders) {
        headers.putAll(httpHeaders.headersMap);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, String value) {
        if (key != null && value != null) params.put(key, value);
        return (R) this;
    }

    /**
     * The isReplace flag is ignored: a repeated key always overwrites its earlier value, whereas
     * OkGo with isReplace false keeps both values for that key.
     */
    @SuppressWarnings("unchecked")
    public R params(Map<String, String> map, boolean... isReplace) {
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                params(entry.getKey(), entry.getValue());
            }
        }
        return (R) this;
    }

    private Call newCall() {
        okhttp3.Request.Builder builder = builder().tag(tag);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        return OkGo.getInstance().getOkHttpClient().newCall(builder.build());
    }

    public okhttp3.Response execute() throws IOException {
        return newCall().execute();
    }

    @SuppressWarnings("unchecked")
    public void execute(final Callback callback) {
        final OkGo okGo = OkGo.getInstance();
        okGo.getDelivery().post(new Runnable() {
            @Override
            public void run() {
                callback.onStart(Request.this);
                send(newCall(), callback, okGo.getRetryCount());
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void send(final Call call, final Callback callback, final int retriesLeft) {
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call failed, IOException e) {
                if (retriesLeft > 0 && !failed.isCanceled()) {
                    send(failed.clone(), callback, retriesLeft - 1);
                    return;
                }
                // The error response here carries no exception, whereas OkGo's error response
                // exposes the IOException through getException.
                deliver(callback, false, new Response(null, -1, null, failed));
            }

            @Override
            public void onResponse(Call done, okhttp3.Response raw) {
                int code = raw.code();
                if (code == 404 || code >= 500) {
                    raw.close();
                    deliver(callback, false, new Response(null, code, raw.message(), done));
                    return;
                }
                try {
                    Object body = callback.convertResponse(raw);
                    deliver(callback, true, new Response(body, code, raw.message(), done));
                } catch (Throwable e) {
                    deliver(callback, false, new Response(null, code, raw.message(), done));
                } finally {
                    raw.close();
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void deliver(final Callback callback, final boolean success, final Response response) {
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
                callback.onFinish();
            }
        });
    }
}
