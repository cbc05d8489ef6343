// Stand-in for okhttp-utils' StringCallback (com.zhy:okhttputils, not served).
// Every method is called on the main thread: onBefore, then onResponse or onError, then onAfter.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;

public abstract class StringCallback {

    public void onBefore(Request request) {
    }

    public void onAfter() {
    }

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(Call call, String response);
}
