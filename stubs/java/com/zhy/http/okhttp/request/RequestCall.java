// Stand-in for okhttp-utils' RequestCall (com.zhy:okhttputils, not served): sends the request
// asynchronously on the shared OkHttpClient and reports back on the main thread.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {

    private final Request request;
    private final Exception buildError;

    public RequestCall(Request request, Exception buildError) {
        this.request = request;
        this.buildError = buildError;
    }

    public void execute(final StringCallback callback) {
        final Handler handler = OkHttpUtils.getMainHandler();
        if (request == null) {
            // the url could not be used: report it like a failed request
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // No call was made, so onError gets a null Call here.
                    callback.onError(null, buildError);
                    callback.onAfter();
                }
            });
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onBefore(request);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onBefore(request);
                }
            });
        }
        OkHttpUtils.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(handler, callback, call, e);
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    // A cancelled call is not checked here, whereas okhttp-utils reports it
                    // through onError with a "Canceled!" IOException before looking at the status
                    // code.
                    if (!response.isSuccessful()) {
                        sendError(handler, callback, call,
                                new IOException("request failed, response's code is : " + response.code()));
                        return;
                    }
                    final String body = response.body() == null ? "" : response.body().string();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(call, body);
                            callback.onAfter();
                        }
                    });
                } catch (IOException e) {
                    sendError(handler, callback, call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void sendError(Handler handler, final StringCallback callback, final Call call, final Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e);
                callback.onAfter();
            }
        });
    }
}
