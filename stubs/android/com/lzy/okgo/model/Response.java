/* Stand-in for OkGo 3's response: the converted body, the HTTP status and the OkHttp call. */
package com.lzy.okgo.model;

import okhttp3.Call;

public final class Response<T> {
    private final T body;
    private final int code;
    private final String message;
    private final Call rawCall;

    public Response(T body, int code, String message, Call rawCall) {
        this.body = body;
        this.code = code;
        this.message = message;
        this.rawCall = rawCall;
    }

    public T body() {
        return body;
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }

    public Call getRawCall() {
        return rawCall;
    }
}
