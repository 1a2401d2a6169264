/*
 * Sends requests through one shared OkHttpClient. Both execute methods build a POST and run it on
 * the caller's thread through run, so they block until the exchange ends. enqueue builds a GET
 * when the body is null, or a POST otherwise, and leaves the call to OkHttp's dispatcher threads.
 * In every path a connection failure goes to Callback.onFailure and a received response goes to
 * onResponse.
 */
package com.lib.commonlib.http;

import com.lib.commonlib.utils.MLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * execute posts on the caller's thread; enqueue sends on OkHttp's own threads, as a GET where the
 * body is null. Both hand the answer or the failure to the callback.
 */
public class OkHttpClientImpl {
    private static final String OCTET_STREAM = "application/octet-stream";

    /**
     * Every call goes through this one client, so all calls share its connection pool and
     * dispatcher.
     */
    private final OkHttpClient client = new OkHttpClient();

    public void execute(String url, byte[] data, Callback callback) {
        run(post(url, RequestBody.create(data, MediaType.get(OCTET_STREAM))), callback);
    }

    public void execute(String url, String body, String contentType, Callback callback) {
        run(post(url, RequestBody.create(body, MediaType.get(contentType))), callback);
    }

    public void enqueue(String url, String body, String contentType, Callback callback) {
        // contentType is read only when body is non-null, so it may be null for a GET.
        Request request = body == null ? new Request.Builder().url(url).get().build()
                : post(url, RequestBody.create(body, MediaType.get(contentType)));
        client.newCall(request).enqueue(callback);
    }

    private Request post(String url, RequestBody body) {
        return new Request.Builder().url(url).post(body).build();
    }

    private void run(Request request, Callback callback) {
        Call call = client.newCall(request);
        Response response;
        try {
            response = call.execute();
        } catch (IOException e) {
            // A transport failure ends the call here, and onResponse is never called for it.
            callback.onFailure(call, e);
            return;
        }
        // try-with-resources closes the response when onResponse returns, so the callback must
        // read the body before then.
        try (Response r = response) {
            callback.onResponse(call, r);
        } catch (IOException e) {
            // An IOException thrown by onResponse is only logged with the request URL and never
            // reaches onFailure.
            MLog.e("callback failure " + request.url(), e);
        }
    }
}
