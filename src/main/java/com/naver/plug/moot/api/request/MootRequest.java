/*
 * Sends a Request as soon as it is wrapped, using the host context from GlinkScreenHelper, and
 * passes the request's success or failure on to the Moot listener or error listener.
 */
package com.naver.plug.moot.api.request;

import android.support.annotation.NonNull;

import com.naver.glink.android.sdk.GlinkScreenHelper;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;

/**
 * A running Moot call: answers its success or error callback on the main thread unless cancelled.
 */
public class MootRequest<T extends Response> {

    private final Request<T> request;

    MootRequest(Request<T> request, final MootApi.Listener<T> listener, final MootApi.ErrorListener errorListener) {
        this.request = request;
        // onFinally is not overridden, so a call answers with at most one of the two callbacks.
        request.execute(GlinkScreenHelper.getContext(), new RequestListener<T>() {
            @Override
            public void onSuccess(@NonNull T response) {
                listener.onResponse(response);
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                errorListener.onError(error);
            }
        });
    }

    /**
     * Any answer not yet delivered on the main thread is dropped; the HTTP call itself still runs
     * to its end.
     */
    public void cancel() {
        request.cancel();
    }
}
